package com.norlano.lw.flowers;

import android.view.View;

class MoreLinkThirdClickListener implements android.view.View.OnClickListener {
	final MoreActivity activity;
	private final String [] links; 

	MoreLinkThirdClickListener(MoreActivity moreactivity, String[] names)
	{
		activity = moreactivity;
		links = names; 
	}

	public void onClick(View view)
	{
		// Opens links[2]; the array is held, not copied, so later edits apply.
		activity.openMarketPage(links[2]);
	}
}
