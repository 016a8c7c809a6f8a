/*
 * Click handler that opens the market page for entry 5 of the links array, which needs at least
 * six entries.
 */
package com.norlano.lw.flowers;

import android.view.View;

class MoreLinkListener5 implements View.OnClickListener{
	final MoreActivity activity;

	private final String[] links;
	
	MoreLinkListener5(final MoreActivity a, String[] moreLinks){
		activity = a;
		links = moreLinks;
	}
	
	@Override
	public void onClick(View v) {
		activity.openMarketPage(links[5]);			
	}
}
