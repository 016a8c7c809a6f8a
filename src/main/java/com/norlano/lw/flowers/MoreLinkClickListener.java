package com.norlano.lw.flowers;

import android.view.View;

class MoreLinkClickListener implements android.view.View.OnClickListener {
	final MoreActivity activity;
	private final String [] cstLink1; 

	MoreLinkClickListener(MoreActivity moreactivity, String[] names)
	{
		activity = moreactivity;
		cstLink1 = names; 
	}

	public void onClick(View view)
	{
		// Opens names[0]; the array is held, not copied, so later edits apply.
		activity.openMarketPage(cstLink1[0]);
	}
}
