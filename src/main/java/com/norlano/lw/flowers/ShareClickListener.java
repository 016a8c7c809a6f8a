/*
 * Forwards a click on the home screen's generic share icon to MainActivity.shareGeneric, which
 * passes no target package.
 */
package com.norlano.lw.flowers;

import android.view.View;

/**
 * OnClickListener wrapper
 * 
 */
class ShareClickListener implements View.OnClickListener {

	final MainActivity activity;
	    
	ShareClickListener(MainActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onClick(View v) {
        // Clicking opens generic sharing.
        activity.shareGeneric();
	}

}
