package com.norlano.lw.flowers;

/**
 * Refresh runnable for the homepage of the live wallpaper.
 */
class SlotRotatorTask implements Runnable {

	final MainActivity activity;
	
	SlotRotatorTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
    	
        // Shares the activity's lock with other code touching the slot arrays.
        synchronized(activity.lock) {   
            
            //for each icon that is to be updated
            for (int i = 0; i < activity.slotWaitTimes.length; i++) {
                
            	//count down the wait time until it is updated
            	activity.slotWaitTimes[i] = activity.slotWaitTimes[i] - 0.1f;
            	
            	if (activity.slotWaitTimes[i] <= 0) {
            		
            		//reset wait counter with a random amount of time
            		activity.slotWaitTimes[i] = (float) (2 + 2 * Math.random());
            		
                    int candidate = (int) (activity.featuredPackages.length * Math.random());     
                    // Skips indexes already shown in any of the three slots, including this slot's
                    // own, by stepping forward with wraparound.
                    if ( (candidate == activity.iconOrder[0]) || (candidate == activity.iconOrder[1]) || (candidate == activity.iconOrder[2])) {
                        for (int j = 0; j < activity.featuredPackages.length; j++) {
                            candidate = candidate + 1;
                            candidate = candidate%activity.featuredPackages.length;
                            if ( !((candidate == activity.iconOrder[0]) || (candidate == activity.iconOrder[1]) || (candidate == activity.iconOrder[2])))
                                break;
                        }
                    }
            		
                    activity.iconOrder[i] = candidate;
                    activity.lwIcons[i].setImageResource(activity.featuredIcons[activity.iconOrder[i]]);   
                    activity.lwTitles[i].setText(activity.featuredTitles[activity.iconOrder[i]]);

            	}
            }            
        }
    }
}
