package com.norlano.lw.flowers;

import android.view.View;

class ShareNowListener implements View.OnClickListener {
	final PreferenceDirectShare preference;
	
	ShareNowListener(PreferenceDirectShare p){
		preference = p;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored; only the preference acts.
		preference.shareNow();			
	}
}
