package com.norlano.lw.flowers;

import android.content.Intent;

class PlusShareCallback implements com.google.android.gms.plus.b {
	final OneActivity activity;
	
	PlusShareCallback(OneActivity a){
		activity = a;
	}
	
	@Override
	public void a(Intent i) {
		// Request code 131 is how onActivityResult tells this result apart.
		activity.startActivityForResult(i, 131);
	}
}
