package com.norlano.lw.flowers;

import android.view.View;

/**
 * OnClickListener wrapper
 *
 */
class ApplyClickListener implements View.OnClickListener {

	final MainActivity activity;
	    
	ApplyClickListener(MainActivity activity) {
	 	this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
	    // Clicking shares via Facebook.
	    activity.shareViaFacebook();
	}    
	
}
