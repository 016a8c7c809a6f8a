/*
 * On confirm, sets the live wallpaper through the activity, bumps the shared static launch
 * counter, then cancels the current dialog.
 */
package com.norlano.lw.flowers;

import android.view.View;

class ConfirmDialogClickListener implements android.view.View.OnClickListener {
	final MainActivity activity;

	ConfirmDialogClickListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public void onClick(View view)
	{
		activity.setLiveWallpaper();
		MainActivity.launchCount++;
		activity.currentDialog.cancel();
	}
}
