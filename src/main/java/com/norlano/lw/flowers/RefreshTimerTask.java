package com.norlano.lw.flowers;

import java.util.TimerTask;

/**
 * Triggers the UI refresh of the activity when the timer fires
 *
 */
class RefreshTimerTask extends TimerTask {
    
    final MainActivity activity;
    
	RefreshTimerTask(MainActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public void run() {
		// Runs on the Timer's thread, not the UI thread.
		activity.runUiRefresh();
	}
}
