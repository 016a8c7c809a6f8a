package com.norlano.lw.flowers;

import android.view.View;

class MoreLinkClickListener implements android.view.View.OnClickListener {
	final MoreActivity activity;
	private final String [] links; 

	MoreLinkClickListener(MoreActivity moreactivity, String[] names)
	{
		activity = moreactivity;
		links = names; 
	}

	public void onClick(View view)
	{
		// Opens links[0]; the array is held, not copied, so later edits apply.
		activity.openMarketPage(links[0]);
	}
}
