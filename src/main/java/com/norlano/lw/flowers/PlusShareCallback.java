/*
 * Handles a +1 button click by starting the supplied intent from OneActivity for a result with
 * request code 131.
 */
package com.norlano.lw.flowers;

import android.content.Intent;

import com.google.android.gms.plus.PlusOneButton;

class PlusShareCallback implements PlusOneButton.OnPlusOneClickListener {
	final OneActivity activity;
	
	PlusShareCallback(OneActivity a){
		activity = a;
	}
	
	@Override
	public void onPlusOneClick(Intent i) {
		activity.startActivityForResult(i, 131);
	}
}
