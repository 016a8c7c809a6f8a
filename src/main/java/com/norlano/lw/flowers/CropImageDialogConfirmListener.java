/*
 * Dialog confirm handler that starts loading the selected image into CropImage, then cancels the
 * dialog.
 */
package com.norlano.lw.flowers;

import android.content.DialogInterface;

class CropImageDialogConfirmListener implements DialogInterface.OnClickListener {
	final CropImage image;
	
	CropImageDialogConfirmListener(CropImage i){
		image = i;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		image.startLoadingSelectedImage();
		dialog.cancel();
	}
}
