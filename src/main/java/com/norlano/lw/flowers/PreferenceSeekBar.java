/*
 * A dialog preference that edits one persisted int through a slider spanning minValue to maxValue,
 * shifted so the SeekBar runs from 0. Each time the dialog opens, currentValue is reloaded from
 * storage. Slider moves update currentValue, the label and an optional colour swatch. Only a
 * positive close persists the value, and the title is formatted with the stored number.
 */
package com.norlano.lw.flowers;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class PreferenceSeekBar extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private SeekBar seekBar;
	private TextView valueText;
	private ImageView colorView;

	private final int minValue;
	private final int maxValue;
	private final boolean displayColor;
	private final boolean displayPercent;
	private int currentValue;

	/**
	 * Static, so it is shared by every instance and holds whatever the last constructed one read.
	 */
	private static int summaryShortMode;
	private final int defaultValue;

	/**
	 * Namespace used to read this app's custom XML attributes.
	 */
	private final static String APP_NS = "http://schemas.android.com/apk/res/com.norlano.lw.flowers";

	public PreferenceSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		minValue = attrs.getAttributeIntValue(APP_NS, "minValue", 0 );
		maxValue = attrs.getAttributeIntValue(APP_NS, "maxValue", 100 );
		displayColor = attrs.getAttributeBooleanValue(APP_NS, "displayColor", true);
		displayPercent = attrs.getAttributeBooleanValue(APP_NS, "displayPercent", true);
		summaryShortMode = attrs.getAttributeIntValue(APP_NS, "summaryShort", 0);
		// Used whenever nothing has been persisted yet.
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0 );
	}
	
	public CharSequence getTitle()
	{
		// The XML title is used as a format string, e.g. "Speed %d" with 40 stored gives "Speed
		// 40"; a title without a specifier comes back unchanged.
		return String.format(super.getTitle().toString(), getPersistedInt(defaultValue));
	}
	
	protected View onCreateDialogView()
	{
		// Reloading here drops any slider moves from a dialog that was cancelled earlier.
		currentValue = getPersistedInt(defaultValue);
		LayoutInflater i = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = i.inflate(R.layout.dialog_slider, null);
		
		// With the colour swatch shown, the dialog message is hidden.
		if (displayColor)
		{
			((TextView)v.findViewById(R.id.dialogMessage)).setVisibility(View.GONE);
		}
		else
		{
			((TextView)v.findViewById(R.id.dialogMessage)).setText(super.getDialogMessage());
		}

		seekBar = (SeekBar)v.findViewById(R.id.seek_bar);
		// For example, min 10 and max 50 give progress 0..40, and a stored 25 becomes progress 15.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue-minValue);
		// setProgress comes before the listener is attached because onProgressChanged writes to
		// valueText and colorView, which are not assigned yet at that point.
		seekBar.setOnSeekBarChangeListener(this);

		valueText = (TextView)v.findViewById(R.id.current_value);
		// A percent sign is added only when the colour swatch is off and displayPercent is on,
		// e.g. 25 becomes "25%".
		valueText.setText((displayColor || !displayPercent) ? (Integer.toString(currentValue)) : (Integer.toString(currentValue) + "%"));
		colorView = (ImageView)v.findViewById(R.id.color_view);
		// The stored value must lie within minValue..maxValue, and colors must hold at least
		// maxValue - minValue + 1 entries.
		if (!displayColor)
			colorView.setVisibility(View.GONE);
		else
			colorView.setBackgroundColor(colors[currentValue-minValue]);

		return v;
	}

	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if(positiveResult)
		{
			// notifyChanged runs even when nothing is persisted, so the formatted title still
			// refreshes; a negative close keeps the stored value.
			if(shouldPersist())
				persistInt(currentValue);

			notifyChanged();
		}
	}

	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch)
	{
		// Progress is offset from minValue, so adding it back gives the value that will be stored.
		currentValue = minValue+value;
		valueText.setText((displayColor || !displayPercent) ? (Integer.toString(currentValue)) : (Integer.toString(currentValue) + "%"));
		// Indexed by raw progress, the same offset onCreateDialogView uses.
		if (displayColor)
			colorView.setBackgroundColor(colors[value]);
	}

	public void onStartTrackingTouch(SeekBar seek){}
	public void onStopTrackingTouch(SeekBar seek){}
	
	/**
	 * Colour ints handed straight to setBackgroundColor, picked by slider progress rather than by
	 * the stored value.
	 */
	public static final int[] colors = { -3973348, -3972068, -3970788, -3969508, -3968228, -3966948, -3965412, -3964132,
			-3962852, -3961572, -3960292, -3958756, -3957476, -3956196, -3954916, -3953636, -3952100, -3950820,
			-3949540, -3948260, -3947748, -4340964, -4668644, -4996324, -5324004, -5651684, -6044900, -6372580,
			-6700260, -7027940, -7355620, -7748836, -8076516, -8404196, -8731876, -9059556, -9452772, -9780452,
			-10108132, -10435812, -10763492, -11156708, -11484388, -11812068, -12139748, -12467428, -12860644,
			-13188324, -13516004, -13843684, -14171364, -14564580, -14892260, -14892260, -14892255, -14892250,
			-14892245, -14892240, -14892234, -14892229, -14892224, -14892219, -14892214, -14892209, -14892203,
			-14892198, -14892193, -14892188, -14892183, -14892177, -14892172, -14892167, -14892162, -14892157,
			-14892151, -14892146, -14892141, -14892136, -14892131, -14892125, -14892120, -14892115, -14892110,
			-14892105, -14892099, -14892094, -14892093, -14893629, -14894909, -14896189, -14897469, -14898749,
			-14900285, -14901565, -14902845, -14904125, -14905405, -14906941, -14908221, -14909501, -14910781,
			-14912061, -14913597, -14914877, -14916157, -14917437, -14918717, -14920253, -14921533, -14922813,
			-14924093, -14925373, -14926909, -14928189, -14929469, -14930749, -14932029, -14933565, -14934845,
			-14934845, -14607165, -14279485, -13951805, -13624125, -13230909, -12903229, -12575549, -12247869,
			-11920189, -11592509, -11199293, -10871613, -10543933, -10216253, -9888573, -9495357, -9167677, -8839997,
			-8512317, -8184637, -7791421, -7463741, -7136061, -6808381, -6480701, -6087485, -5759805, -5432125,
			-5104445, -4776765, -4383549, -4055869, -3990333, -3990339, -3990344, -3990349, -3990354, -3990359,
			-3990365, -3990370, -3990375, -3990380, -3990385, -3990391, -3990396, -3990401, -3990406, -3990411,
			-3990417, -3990422, -3990427, -3990432, -3990437, -3990443, -3990448, -3990453, -3990458, -3990463,
			-3990469, -3990474, -3990479, -3990484, -3990489, -3990495, -3990500, -3990500, -3989220, -3987940,
			-3986660, -3985380, -3983844, -3982564, -3981284, -3980004, -3978724, -3977444, -3975908, -3974628,
			-3973348, -3972068, -3970788, -3969252
	};
}
