/*
 * Click handler for the first featured slot: opens the store page for the package that
 * iconOrder[0] names when clicked, so it follows later slot rotation.
 */
package com.norlano.lw.flowers;

import android.view.View;

/**
 * OnClickListener wrapper
 *
 */
class FirstSlotClickListener implements View.OnClickListener {

    final MainActivity activity;
    
    FirstSlotClickListener(MainActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
        activity.openMarketPage(activity.featuredPackages[activity.iconOrder[0]]);
	}    
	
}
