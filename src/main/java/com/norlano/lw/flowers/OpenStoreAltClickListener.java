/*
 * Opens the store page of one of two featured packages, alternating per tap: featuredIndex % 2
 * picks the entry (0 then 1), then the shared static index advances.
 */
package com.norlano.lw.flowers;

import android.view.View;

class OpenStoreAltClickListener implements android.view.View.OnClickListener {
	final MainActivity activity;

	OpenStoreAltClickListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public void onClick(View view)
	{
		String packageName = MainActivity.lwPackageNames[MainActivity.featuredIndex % 2];
		activity.openMarketPage(packageName);
		MainActivity.featuredIndex++;
	}
}
