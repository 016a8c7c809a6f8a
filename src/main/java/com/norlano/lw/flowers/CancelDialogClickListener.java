/*
 * Click handler that cancels whichever dialog the activity currently holds in currentDialog.
 */
package com.norlano.lw.flowers;

import android.view.View;

class CancelDialogClickListener implements android.view.View.OnClickListener 
{
	final MainActivity activity;

	CancelDialogClickListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public void onClick(View view)
	{
		activity.currentDialog.cancel();
	}
}
