/*
 * Click handler that asks the PreferenceDirectShare to share through WhatsApp; all the work
 * happens there.
 */
package com.norlano.lw.flowers;

import android.view.View;

class DirectShareWhatsappListener implements View.OnClickListener {
	final PreferenceDirectShare preference;
	
	DirectShareWhatsappListener(PreferenceDirectShare p){
		preference = p;
	}

	@Override
	public void onClick(View v) {
		preference.shareViaWhatsapp();
	}
}
