package com.norlano.lw.flowers;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * An entry for another live wallpaper that shows its android:icon beside the title.
 */
public class IconPreference extends Preference
{
	public IconPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
