/*
 * Stand-in for the Google+ +1 button (not the real one): a plain button that, when clicked, hands
 * its callback an intent that views the URL it was given.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {
	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
	}

	/** Sets the URL to +1 and the callback that gets the click's intent. */
	public void a(final String url, final b callback) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.a(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
