/*
 * Forwards a click on the icon it is attached to to MainActivity.shareViaFacebook, which passes
 * FACEBOOK_PACKAGE to Settings.shareApp.
 */
package com.norlano.lw.flowers;

import android.view.View;

/**
 * OnClickListener wrapper
 *
 */
class ShareFacebookClickListener implements View.OnClickListener {

	final MainActivity activity;
	    
	ShareFacebookClickListener(MainActivity activity) {
	 	this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
	    // Clicking shares via Facebook.
	    activity.shareViaFacebook();
	}    
	
}
