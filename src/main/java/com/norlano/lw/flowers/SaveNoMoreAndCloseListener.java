/*
 * On click, stores the flag nosomore as true in the app's private preferences, then finishes
 * OneActivity.
 */
package com.norlano.lw.flowers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class SaveNoMoreAndCloseListener implements View.OnClickListener {
	final OneActivity activity;
	
	SaveNoMoreAndCloseListener(OneActivity a){
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		SharedPreferences applicationPreferences = activity.getSharedPreferences("com.norlano.lw.flowers", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = applicationPreferences.edit();
		editor.putBoolean("nosomore", true);
		// commit writes synchronously, so the flag is saved before the activity finishes.
		editor.commit();
		activity.finish();
	}	
}
