/*
 * Turns touches on the crop view into crop-rectangle updates. While busy it consumes events and
 * blocks parent interception; once crop is ready, a down picks a handle, a move drags it by the
 * finger's delta, and any other action releases it; otherwise it declines the event.
 */
package com.norlano.lw.flowers;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

class CropImageTouchListener implements View.OnTouchListener {
	final CropImage image;
	
	CropImageTouchListener(CropImage i){
		image = i;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean processed = true;
		ViewParent vp = v.getParent();
		if (image.busy) {
			if (vp != null) {
				vp.requestDisallowInterceptTouchEvent(true);
			}
		} else if (image.cropReady) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// lastX and lastY hold the last touch x and y here.
				image.lastX = event.getX();
				image.lastY = event.getY();
				image.touchedHandlePosition = image.getTouchedHandle(image.lastX, image.lastY);
				image.updateCropRect(0.0f, 0.0f);
				break;
			case MotionEvent.ACTION_MOVE:
				// The delta is the last position minus the current one, so a finger moving right
				// 10 px passes -10 for x.
				processed = 
						image.updateCropRect(
						image.lastX - event.getX(), 
						image.lastY - event.getY());
				image.lastX = event.getX();
				image.lastY = event.getY();
				if (vp != null) {
					// Parents may take the gesture back when the update reports it unused.
					vp.requestDisallowInterceptTouchEvent(processed);
				}
				break;
			default:
				image.touchedHandlePosition = -1;
				image.updateCropRect(0.0f, 0.0f);
			}
		} else {
			processed = false;
			if (vp != null) {
				vp.requestDisallowInterceptTouchEvent(false);
			}
		}
		return processed;
	}
}
