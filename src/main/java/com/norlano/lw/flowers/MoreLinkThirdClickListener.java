package com.norlano.lw.flowers;

import android.view.View;

class MoreLinkThirdClickListener implements android.view.View.OnClickListener {
	final MoreActivity activity;
	private final String [] cstLink1; 

	MoreLinkThirdClickListener(MoreActivity moreactivity, String[] names)
	{
		activity = moreactivity;
		cstLink1 = names; 
	}

	public void onClick(View view)
	{
		// Opens names[2]; the array is held, not copied, so later edits apply.
		activity.openMarketPage(cstLink1[2]);
	}
}
