/*
 * Click handler that closes the OneActivity it was built with by finishing it.
 */
package com.norlano.lw.flowers;

import android.view.View;

class CloseActivityListener implements View.OnClickListener {
	final OneActivity activity;
	
	CloseActivityListener(OneActivity a){
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();		
	}	
}
