package com.norlano.lw.flowers;

import android.view.View;

/**
 * OnClickListener wrapper
 * 
 */
class ConfirmClickListener implements View.OnClickListener {

	final MainActivity activity;
	    
	ConfirmClickListener(MainActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onClick(View v) {
        // Clicking opens generic sharing.
        activity.shareGeneric();
	}

}
