/*
 * Lets the user pick a photo from shared storage for cropping. While CropImage's busy flag is
 * clear, a tap launches the gallery pick intent for a result; taps made while busy do nothing.
 */
package com.norlano.lw.flowers;

import android.content.Intent;
import android.view.View;

class PickImageClickListener implements android.view.View.OnClickListener {
	final CropImage cropImage;

	PickImageClickListener(CropImage cropimage)
	{
		cropImage = cropimage;
	}

	public void onClick(View view)
	{
		if(!cropImage.busy)
		{
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// CropImage recognises this result by its request code.
			cropImage.startActivityForResult(intent, CropImage.SELECT_PHOTO);
		}
	}
}
