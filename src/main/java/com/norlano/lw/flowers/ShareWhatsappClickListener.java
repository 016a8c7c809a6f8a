/*
 * Forwards a click on the icon it is attached to to MainActivity.shareViaWhatsapp, which passes
 * WHATSAPP_PACKAGE to Settings.shareApp.
 */
package com.norlano.lw.flowers;

import android.view.View;

/**
 * OnClickListener wrapper
 *
 */
class ShareWhatsappClickListener implements View.OnClickListener {

	final MainActivity activity;
	    
    ShareWhatsappClickListener(MainActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
        // Clicking shares via WhatsApp.
        activity.shareViaWhatsapp();
	}    
}
