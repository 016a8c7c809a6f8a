/*
 * Click handler that delegates to the PreferenceDirectShare's generic share action and holds no
 * other state.
 */
package com.norlano.lw.flowers;

import android.view.View;

class DirectShareListener implements View.OnClickListener {
	final PreferenceDirectShare preference;
	
	DirectShareListener(PreferenceDirectShare p){
		preference = p;
	}

	@Override
	public void onClick(View v) {
		preference.shareGeneric();
	}
}
