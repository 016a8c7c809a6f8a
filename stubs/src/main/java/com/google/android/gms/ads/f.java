/* Stand-in for Google Mobile Ads (not the real SDK): a banner view that stays empty and serves nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class f extends FrameLayout {
	public f(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {}

	public void setAdSize(e_2 size) {}

	/** Loads an ad: nothing to load here. */
	public void a(b_2 request) {}

	/** Destroys the view. */
	public void a() {}

	/** Pauses the view. */
	public void b() {}

	/** Resumes the view. */
	public void c() {}
}
