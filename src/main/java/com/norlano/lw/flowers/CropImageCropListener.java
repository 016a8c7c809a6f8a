/*
 * Click handler that shows the crop warning, and does nothing while the image is busy.
 */
package com.norlano.lw.flowers;

import android.view.View;

class CropImageCropListener implements View.OnClickListener {
	final CropImage image;
	
	CropImageCropListener(CropImage i){
		image = i;
	}
	
	@Override
	public void onClick(View v) {
		if (!image.busy) image.showCropWarning();
	}
}
