/*
 * Dialog button handler whose only effect is cancelling the dialog that was clicked.
 */
package com.norlano.lw.flowers;

import android.content.DialogInterface;

/**
 * Cancels the dialog
 * 
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
        
		final FlowersListActivity activity;
	    
		DismissDialogListener(FlowersListActivity activity) {
	    	this.activity = activity;
	    }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();				
		}
}
