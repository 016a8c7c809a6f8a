/*
 * Opens one fixed profile link, first restricted to one app package, and when that start throws,
 * for example because the app is missing, in any app that can view the link.
 */
package com.norlano.lw.flowers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class GoogleClickListener implements View.OnClickListener {
	final PreferenceFollow preference;
	
	GoogleClickListener(PreferenceFollow p){
		preference = p;
	}
	
	@Override
	public void onClick(View v) {
        try {
        	preference.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/+sampledeveloper")).setPackage("com.google.android.apps.plus"));
        } catch (Exception e) {
        	preference.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/+sampledeveloper")));
        }
	}
}
