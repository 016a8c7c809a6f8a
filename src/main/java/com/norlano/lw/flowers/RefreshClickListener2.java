package com.norlano.lw.flowers;

import android.view.View;

/**
 * Counts the click and sets the live wallpaper
 * 
 */
class RefreshClickListener2 implements View.OnClickListener {

    final MainActivity activity;
    
	RefreshClickListener2(MainActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public void onClick(View arg0) {
		// The static counter is incremented before the wallpaper is set.
		MainActivity.launchCount++;
		activity.setLiveWallpaper();
	}
}
