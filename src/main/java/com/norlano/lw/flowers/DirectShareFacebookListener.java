/*
 * Click handler that asks the PreferenceDirectShare to share through Facebook; all the work
 * happens there.
 */
package com.norlano.lw.flowers;

import android.view.View;

class DirectShareFacebookListener implements View.OnClickListener {
	final PreferenceDirectShare preference;
	
	DirectShareFacebookListener(PreferenceDirectShare p){
		preference = p;
	}

	@Override
	public void onClick(View v) {
		preference.shareViaFacebook();			
	}
}
