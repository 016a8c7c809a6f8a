/*
 * Click handler that opens the Settings activity through an explicit intent, using plain
 * startActivity with no result.
 */
package com.norlano.lw.flowers;

import android.content.Intent;
import android.view.View;

/**
 * Opens the settings screen
 * 
 */
class SettingsClickListener implements View.OnClickListener {

    final MainActivity activity;
    
	SettingsClickListener(MainActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, Settings.class);
        activity.startActivity(intent);
	}

}
