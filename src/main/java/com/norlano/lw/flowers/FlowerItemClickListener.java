/*
 * Grid click handler. A flower in an unlocked category becomes the selection, is saved to
 * preferences, and the grid is redrawn; a locked one opens the locked dialog instead.
 */
package com.norlano.lw.flowers;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Handles clicks on the flower grid
 */
class FlowerItemClickListener implements AdapterView.OnItemClickListener {

    final FlowersListActivity activity;
    
	FlowerItemClickListener(FlowersListActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public void onItemClick(AdapterView parent, View view, final int position, long id) {
    	
    	
    	//only allow to select unlocked flowers
    	if (activity.unlocked[activity.flowerCategories[position]]) {

    		activity.selectedFlower = position;
    		// getView reads this index, so it must be set before notifyDataSetChanged below.
    		activity.flowerAdapter.setSelectedIndex(activity.selectedFlower);
    		
   	        SharedPreferences.Editor prefsEditor = activity.prefs.edit();
		    
	      	//Store desired flower type to settings
		    prefsEditor.putInt("key_flower_selected_number", activity.selectedFlower);
		    // commit writes synchronously, so the stored selection is saved before the grid is
		    // refreshed.
		    prefsEditor.commit();		    
    	    
    	    ((BaseAdapter) activity.gridView.getAdapter()).notifyDataSetChanged();
    	    activity.gridView.invalidateViews();
        }
        else {
	    	activity.showLockedDialog(position);
        }
     }
}
