/*
 * Opens a Twitter profile from a follow preference, first through the Twitter app's URI scheme
 * and, if starting that fails, in a browser.
 */
package com.norlano.lw.flowers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class TwitterOpenListener implements View.OnClickListener {
	final PreferenceFollow preference;
	
	TwitterOpenListener(PreferenceFollow p){
		preference = p;
	}
	
	@Override
	public void onClick(View v) {
        try {
        	preference.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=sample_developer")));
        } catch (Exception e) {
        	// Reached when no app handles the twitter scheme, which makes startActivity throw.
        	preference.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sample_developer")));
        }
	}
}
