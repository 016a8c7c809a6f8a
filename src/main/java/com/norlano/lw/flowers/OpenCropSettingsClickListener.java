/*
 * Starts Settings with startCrop set, which makes Settings open CropImage under request code 10 as
 * soon as it is created.
 */
package com.norlano.lw.flowers;

import android.content.Intent;
import android.view.View;

class OpenCropSettingsClickListener implements android.view.View.OnClickListener 
{
	final MainActivity activity;

	OpenCropSettingsClickListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public void onClick(View view)
	{
		Intent intent = new Intent(activity, Settings.class);
		intent.putExtra("startCrop", true);
		activity.startActivity(intent);
	}
}
