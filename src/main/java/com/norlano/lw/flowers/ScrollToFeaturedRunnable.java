/*
 * Scrolls the main scroll view so the featured layout's top edge sits at the top of the viewport;
 * getTop is only meaningful after layout, so this must run once the views are laid out.
 */
package com.norlano.lw.flowers;

import android.widget.ScrollView;

class ScrollToFeaturedRunnable implements Runnable 
{
	final MainActivity activity;

	ScrollToFeaturedRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		ScrollView scrollview = (ScrollView)activity.findViewById(R.id.scrollView1);
		scrollview.scrollTo(0, activity.findViewById(R.id.linearLayoutFeatured).getTop());
	}
}
