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
		// Taps are ignored while the crop screen is busy.
		if(!cropImage.busy)
		{
			Intent intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// CropImage recognises this result by request code 100.
			cropImage.startActivityForResult(intent, 100);
		}
	}
}
