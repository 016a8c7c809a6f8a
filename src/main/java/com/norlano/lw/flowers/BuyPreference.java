package com.norlano.lw.flowers;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A purchase entry; its summary shows the SKU data stored for it (the price text).
 */
public class BuyPreference extends Preference
{
	public BuyPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setSkuData(String skuData)
	{
		setSummary(skuData);
	}
}
