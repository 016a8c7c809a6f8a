package com.norlano.lw.flowers;

import android.content.Intent;

import com.google.android.gms.plus.PlusOneButton;

/**
 * Starts the intent handed over by the Google+ callback
 * 
 */
class PlusIntentCallback implements PlusOneButton.OnPlusOneClickListener {

    final MainActivity activity;

	PlusIntentCallback(MainActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onPlusOneClick(Intent intent) {
        // Starts the received intent for a result with request code 0.
        activity.startActivityForResult(intent, 0);
	}
}
