/*
 * Click handler that opens the market page for entry 6 of the links array, which needs at least
 * seven entries.
 */
package com.norlano.lw.flowers;

import android.view.View;

class MoreLinkListener6 implements View.OnClickListener{
	final MoreActivity activity;

	private final String[] links;
	
	MoreLinkListener6(final MoreActivity a, String[] moreLinks){
		activity = a;
		links = moreLinks;
	}
	
	@Override
	public void onClick(View v) {
		activity.openMarketPage(links[6]);			
	}
}
