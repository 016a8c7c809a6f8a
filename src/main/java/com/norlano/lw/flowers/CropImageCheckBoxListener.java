/*
 * Toggles the crop window's aspect ratio between a fixed 3:2 and the image's maxAspectRatio on
 * each checkbox click, and does nothing while the image is busy.
 */
package com.norlano.lw.flowers;

import android.view.View;
import android.widget.CheckBox;

class CropImageCheckBoxListener implements View.OnClickListener {
	final CropImage image;
	
	CropImageCheckBoxListener(CropImage i){
		image = i;
	}
	
	@Override
	public void onClick(View v) {
		if (!image.busy) {
			boolean checked = ((CheckBox)v).isChecked();
			if (checked) {
				image.aspectRatio = 3f / 2f;
			} else {
				image.aspectRatio = image.maxAspectRatio;
			}
			// Marking handle 3 as touched lets a zero-distance update apply the new ratio; setting
			// -1 and updating again leaves no handle selected.
			image.touchedHandlePosition = 3;
			// not actual drag, just redraw window with new aspect ratio
			image.updateCropRect(0.0f, 0.0f);
			image.touchedHandlePosition = -1;
			image.updateCropRect(0.0f, 0.0f);
		}
	}
}
