/*
 * Click handler that forwards every tap to the activity's openDeveloperSite method and holds no
 * state of its own.
 */
package com.norlano.lw.flowers;

import android.view.View;

class DeveloperSiteClickListener implements android.view.View.OnClickListener 
{
	final MainActivity activity;

	DeveloperSiteClickListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public void onClick(View view)
	{
		activity.openDeveloperSite();
	}
}
