package com.norlano.lw.flowers;

import android.content.Intent;

/**
 * Starts the intent handed over by the Google+ callback
 * 
 */
class PlusIntentCallback implements com.google.android.gms.plus.b {

    final MainActivity activity;

	PlusIntentCallback(MainActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void a(Intent intent) {
        // Starts the received intent for a result with request code 0.
        activity.startActivityForResult(intent, 0);
	}
}
