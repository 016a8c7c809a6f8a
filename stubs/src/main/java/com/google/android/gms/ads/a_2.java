/* Stand-in for Google Mobile Ads (not the real SDK): an ad listener; a() is called when an ad closes. */
package com.google.android.gms.ads;

public abstract class a_2 {
	public void a() {}

	public void b() {}
}
