/*
 * Opens the Settings screen with the startFlowers extra set; Settings.onCreate then opens the
 * flower list under request 10 and later scrolls to row 7.
 */
package com.norlano.lw.flowers;

import android.content.Intent;
import android.view.View;

class OpenFlowersSettingsAltClickListener implements android.view.View.OnClickListener {
	final MainActivity activity;

	OpenFlowersSettingsAltClickListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public void onClick(View view)
	{
		Intent intent = new Intent(activity, Settings.class);
		intent.putExtra("startFlowers", true);
		activity.startActivity(intent);
	}
}
