/*
 * Opens a Facebook page from a follow preference: if the Facebook app is installed, the page opens
 * in the app through a URI form chosen by the app's version code, otherwise in a browser.
 */
package com.norlano.lw.flowers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class FacebookOpenListener implements View.OnClickListener {
	final PreferenceFollow preference;
	
	FacebookOpenListener(PreferenceFollow p){
		preference = p;
	}
	
	@Override
	public void onClick(View v) {
        try {
            int versionCode = preference.context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                preference.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/sampledeveloper")));
            } else { //older versions of fb app
                preference.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page" + "/" + "sampledeveloper")));
            }
        } catch (Exception e) {
        	// Reached when the app is not installed, so getPackageInfo throws, or when no activity
        	// accepts the app link.
        	preference.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampledeveloper")));
        }
	}
}
