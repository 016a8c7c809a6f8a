/*
 * Loads a scaled bitmap from a URI off the UI thread for CropImage and shows an indeterminate
 * progress dialog meanwhile. onPreExecute shows the dialog, doInBackground reads the first URI
 * into image.sourceImage, and onPostExecute closes the dialog and passes the result code to
 * image.onImageLoaded.
 */
package com.norlano.lw.flowers;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

class LoadImageTask extends AsyncTask {
	
	private Context context = null;
	private ProgressDialog progressDialog = null;
	final CropImage image;
	
	public LoadImageTask(CropImage i, Context c) {
		image = i;
		context = c;
	}

	protected Integer readImage(Uri... imageUri) {
			// read image file
			int code = 0;
			try {
				image.sourceImage = image.loadScaledBitmap(imageUri[0]);
			} catch (Exception e) {
				// Any exception while loading becomes code -1; success stays 0.
				code = -1;
			}
			return code;
	}
	
	protected void showResult(Integer code) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		image.onImageLoaded(code, 0);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return this.readImage((Uri[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.showResult((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(
			context, "Loading image", "Reading image from disk...", true);
	}
}
