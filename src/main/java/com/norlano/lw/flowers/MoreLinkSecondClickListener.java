package com.norlano.lw.flowers;

import android.view.View;

class MoreLinkSecondClickListener implements android.view.View.OnClickListener {
	final MoreActivity activity;
	private final String [] links; 

	MoreLinkSecondClickListener(MoreActivity moreactivity, String[] names)
	{
		activity = moreactivity;
		links = names; 
	}

	public void onClick(View view)
	{
		// Opens links[1]; the array is held, not copied, so later edits apply.
		activity.openMarketPage(links[1]);
	}
}
