/*
 * A preference row whose bound view carries three image views, each given a click listener that is
 * built around this preference.
 */
package com.norlano.lw.flowers;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class PreferenceFollow extends Preference
{	
	Context context;
	int iconResource;
	public PreferenceFollow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Falls back to 0 when the XML gives no android:src.
		this.iconResource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		this.context = context;
	}
	
	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		// Runs on each bind, so a reused row view gets fresh listeners.
		view.findViewById(R.id.imageViewGoogle).setOnClickListener(new GoogleClickListener(this));
		view.findViewById(R.id.imageViewFacebook).setOnClickListener(new FacebookOpenListener(this));
		view.findViewById(R.id.imageViewTwitter).setOnClickListener(new TwitterOpenListener(this));
	}
}
