/*
 * Click handler for the second featured slot: opens the store page for the package that
 * iconOrder[1] names at click time.
 */
package com.norlano.lw.flowers;

import android.view.View;

/**
 * OnClickListener wrapper
 *
 */
class SecondSlotClickListener implements View.OnClickListener {

    final MainActivity activity;
    
    SecondSlotClickListener(MainActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
        activity.openMarketPage(activity.featuredPackages[activity.iconOrder[1]]);
	}    
	
}
