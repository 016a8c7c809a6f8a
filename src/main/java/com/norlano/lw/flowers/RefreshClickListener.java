package com.norlano.lw.flowers;

import android.view.View;

class RefreshClickListener implements android.view.View.OnClickListener 
{
	final MainActivity activity;

	RefreshClickListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public void onClick(View view)
	{
		// Opens the developer site; nothing is refreshed here.
		activity.openDeveloperSite();
	}
}
