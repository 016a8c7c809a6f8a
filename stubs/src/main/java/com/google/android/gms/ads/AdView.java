/* Stand-in for Google Mobile Ads (not the real SDK): the long name of the banner view f. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends f {
	public AdView(Context context) {
		super(context);
	}

	public void loadAd(AdRequest request) {
		a(request);
	}
}
