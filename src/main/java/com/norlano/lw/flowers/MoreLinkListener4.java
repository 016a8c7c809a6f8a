/*
 * Click handler that opens the market page for entry 4 of the links array, which needs at least
 * five entries.
 */
package com.norlano.lw.flowers;

import android.view.View;

class MoreLinkListener4 implements View.OnClickListener{
	final MoreActivity activity;

	private final String[] links;
	
	MoreLinkListener4(final MoreActivity a, String[] moreLinks){
		activity = a;
		links = moreLinks;
	}
	
	@Override
	public void onClick(View v) {
		activity.openMarketPage(links[4]);			
	}
}
