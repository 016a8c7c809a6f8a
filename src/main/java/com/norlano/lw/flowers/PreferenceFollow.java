package com.norlano.lw.flowers;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PreferenceFollow extends Preference
{	
	Context context;
	int iconResource;
	public PreferenceFollow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Resource id from android:src, or 0 when the attribute is absent.
		this.iconResource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		this.context = context;
	}
	
	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		// The bound layout must contain these three image views; each click handler receives this
		// preference.
		ImageView googleImage = (ImageView) view.findViewById(R.id.imageViewGoogle);
		googleImage.setOnClickListener(new GoogleClickListener(this));
		ImageView facebookImage = (ImageView) view.findViewById(R.id.imageViewFacebook);
		facebookImage.setOnClickListener(new FacebookOpenListener(this));
		ImageView twitterImage = (ImageView) view.findViewById(R.id.imageViewTwitter);
		twitterImage.setOnClickListener(new TwitterOpenListener(this));
	}
}
