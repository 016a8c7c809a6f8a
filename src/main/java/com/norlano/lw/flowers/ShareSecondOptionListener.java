package com.norlano.lw.flowers;

import android.view.View;

class ShareSecondOptionListener implements View.OnClickListener {
	final PreferenceDirectShare preference;
	
	ShareSecondOptionListener(PreferenceDirectShare p){
		preference = p;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored; only the preference acts.
		preference.shareSecondOption();
	}
}
