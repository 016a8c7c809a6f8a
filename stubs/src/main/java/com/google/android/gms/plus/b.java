/* Stand-in for the Google+ library (not the real one): receives the intent of a +1 click. */
package com.google.android.gms.plus;

import android.content.Intent;

public interface b {
	void a(Intent intent);
}
