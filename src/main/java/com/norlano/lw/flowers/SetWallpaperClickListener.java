package com.norlano.lw.flowers;

import android.view.View;

/**
 * Counts the click and sets the live wallpaper
 * 
 */
class SetWallpaperClickListener implements View.OnClickListener {

    final MainActivity activity;
    
	SetWallpaperClickListener(MainActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		// The static counter is incremented before the wallpaper is set.
		MainActivity.launchCount++;
		activity.setLiveWallpaper();
	}
}
