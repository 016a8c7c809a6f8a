package com.norlano.lw.flowers;

import android.view.View;

/**
 * OnClickListener wrapper
 *
 */
class ResetClickListener implements View.OnClickListener {

	final MainActivity activity;
	    
    ResetClickListener(MainActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
        // Clicking shares via WhatsApp.
        activity.shareViaWhatsapp();
	}    
}
