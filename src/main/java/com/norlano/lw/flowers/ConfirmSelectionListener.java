package com.norlano.lw.flowers;

import android.content.DialogInterface;

/**
 * Returns the category of the chosen flower as result and closes the activity
 * 
 */
class ConfirmSelectionListener implements DialogInterface.OnClickListener {

    final FlowersListActivity activity;
    private final int position;

    ConfirmSelectionListener(FlowersListActivity activity, int position) {
    	this.activity = activity;
		this.position = position;
	}
    
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	// The result code is the flower's category, not its position.
    	activity.setResult(activity.flowerCategories[position]);
		activity.finish();
		dialog.cancel();
	}
}
