/*
 * Opens the store page for the third featured slot: iconOrder[2] supplies the index into
 * featuredPackages, so reordering iconOrder changes which app opens.
 */
package com.norlano.lw.flowers;

import android.view.View;

class ThirdSlotClickListener implements android.view.View.OnClickListener 
{
	final MainActivity activity;

	ThirdSlotClickListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public void onClick(View view)
	{
		activity.openMarketPage(activity.featuredPackages[activity.iconOrder[2]]);
	}
}
