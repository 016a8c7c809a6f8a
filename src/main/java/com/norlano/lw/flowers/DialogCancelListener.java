/*
 * Dialog button handler that cancels the dialog owning the pressed button; the button index is
 * ignored.
 */
package com.norlano.lw.flowers;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	DialogCancelListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}
}
