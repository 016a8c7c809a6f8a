/*
 * Alternates between the two lwPackageNames entries. featuredIndex is static, so taps here and on
 * the alt listener share one sequence.
 */
package com.norlano.lw.flowers;

import android.view.View;

class OpenStoreClickListener implements android.view.View.OnClickListener {
	final MainActivity activity;

	OpenStoreClickListener(MainActivity mainactivity)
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
