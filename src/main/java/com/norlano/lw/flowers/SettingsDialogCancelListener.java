/*
 * Dialog button handler that only cancels its dialog, whichever button was pressed.
 */
package com.norlano.lw.flowers;

import android.content.DialogInterface;

class SettingsDialogCancelListener implements DialogInterface.OnClickListener {
	final Settings settings;
	
	SettingsDialogCancelListener(Settings s){
		settings = s;
	}	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
