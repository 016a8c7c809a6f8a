/*
 * Lets the user pick a photo or fall back to a bundled default image. It shows the image scaled
 * into an offscreen preview bitmap and lets the user drag a crop rectangle of fixed aspect ratio
 * over it, and background task classes then save the chosen section as the texture. onCreate loads
 * the current texture and sizes the preview from the display, and onImageLoaded re-derives the
 * preview size, scale, ratio and starting rectangle for each new sourceImage. getTouchedHandle
 * turns a touch into a handle code stored in the shared touchedHandlePosition field, which
 * updateCropRect reads to move an edge before repainting the whole preview. The busy flag and
 * disabled buttons mark work in progress, and a banner and interstitial ad are shown unless an
 * unlock key is verified.
 */
package com.norlano.lw.flowers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlano.billing.LicenseManager;
import com.norlano.common.assets.reader.AssetReader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CropImage extends Activity {

	/**
	 * Request code matched in onActivityResult for the image picker result.
	 */
	static final int SELECT_PHOTO = 100;
	/**
	 * Uri most recently passed to loadScaledBitmap; startLoadingSelectedImage hands it to the save
	 * task.
	 */
	Uri imageUri;

	Button pickButton;
	Button cropButton;
	Button resetButton;
	CheckBox fixedRatioCheckBox;
	ImageView imageView;
	
	Paint bitmapPaint;
	Paint dimPaint;
	Paint borderPaint;
	Paint handlePaint;

	/**
	 * Full decoded image drawn into the preview at the factor in scale; replaced by each load and
	 * by loadDefaultImage.
	 */
	Bitmap sourceImage = null;
	Bitmap cropBitmap;
	Canvas cropCanvas;
	
	/**
	 * Factor from sourceImage pixels to preview pixels, cropWidth divided by image width, so a
	 * 1500 px wide image in an 864 px preview gets 0.576.
	 */
	float scale;
	/**
	 * Size of the preview bitmap, not of the crop rectangle: the width is 80% of the display width
	 * and the height follows the image's proportions.
	 */
	float cropWidth;
	float cropHeight;
	/**
	 * Crop rectangle edges in preview bitmap pixels, kept within 0..cropWidth and 0..cropHeight by
	 * updateCropRect.
	 */
	int cropLeft;
	int cropTop;
	int cropRight;
	int cropBottom;
	/**
	 * Width of the crop rectangle; its height is derived as cropSize / aspectRatio rather than
	 * stored.
	 */
	float cropSize;
	/**
	 * Width-to-height ratio the rectangle keeps: 1.5 for landscape images, maxAspectRatio
	 * otherwise.
	 */
	float aspectRatio;
	/**
	 * Replaced in onCreate by the display's short side over its long side, so at most 1, e.g. 1080
	 * / 1920 = 0.5625.
	 */
	float maxAspectRatio = 1.5f;
	
	float lastX;
	float lastY;
	
	/**
	 * Handle being dragged: 0 left, 1 right, 2 top, 3 bottom, 4 the interior (moves the whole
	 * rectangle), -1 none.
	 */
	int touchedHandlePosition = -1;
	int shortSide;
	int longSide;
	
	static int adShowCount = 0;

	/**
	 * While false, updateCropRect neither edits nor repaints; onImageLoaded sets it, and onCreate
	 * and loadDefaultImage raise it only around their own redraws.
	 */
	boolean cropReady = false;
	/**
	 * Set while a load or save runs; finishLoading and onDefaultImageLoaded clear it.
	 */
	boolean busy = false;
	boolean adsRemoved = false;

	LinearLayout progressLayout;
	TextView progressText;
	long startTimeSeconds;

	private AdView adView;
	InterstitialAd interstitialAd;

	SharedPreferences prefs;
	LicenseManager purchaseHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);

		// Private preferences hold custom_texture, where 0 means the bundled default is active,
		// plus the sizes written by loadDefaultImage.
		prefs = getSharedPreferences("com.norlano.lw.flowers", MODE_PRIVATE);

	    purchaseHelper = new LicenseManager(this, prefs, Settings.UNLOCK_KEYS, Settings.ENCODED_KEYS, true);

		// Create an ad.
		adView = new AdView(this);
		adView.setAdUnitId(MainActivity.getBannerAdUnitId(0));
		adView.setAdSize(AdSize.SMART_BANNER);

		// Add the AdView to the view hierarchy.
		LinearLayout layoutBase = (LinearLayout) findViewById(R.id.mainLayout);
		layoutBase.addView(adView);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad.
		adView.loadAd(adRequest);

		// License verification
		boolean adsRemoved = false;
		// The result lives in a local variable; the adsRemoved field that finishLoading reads is
		// set in onResume.
		for (int i = 0; i < Settings.UNLOCK_KEYS.length - 1; i++){
			if (purchaseHelper.isSkuVerified(Settings.UNLOCK_KEYS[i])) adsRemoved = true;
		}

		// The banner layout starts hidden and is shown only when no key was verified.
		layoutBase.setVisibility(View.GONE);

		if (!adsRemoved) layoutBase.setVisibility(View.VISIBLE);

		progressLayout = (LinearLayout) findViewById(R.id.linearLayoutDisable);
		progressLayout.setVisibility(View.GONE);
		progressText = (TextView) findViewById(R.id.textViewProgress);

		// A nonzero value means a saved texture exists on external storage.
		int imageLoadedType = prefs.getInt("custom_texture", 0);

		pickButton = (Button) findViewById(R.id.button1);
		pickButton.setOnClickListener(new PickImageClickListener(this));

		cropButton = (Button) findViewById(R.id.button2);
		cropButton.setEnabled(false);
		cropButton.setOnClickListener(new CropImageCropListener(this));

		resetButton = (Button) findViewById(R.id.button4);
		resetButton.setOnClickListener(new CropImageResetListener(this));

		// With the default already active there is nothing to reset to.
		if (prefs.getInt("custom_texture", 0) == 0) {
			resetButton.setEnabled(false);
		}

		sourceImage = null;

		try {
			InputStream ims;
			// Reads defaultbg.jpg from the assets for 0, otherwise texture.jpg from the app's
			// cache folder under external storage.
			if (imageLoadedType == 0) {
				ims = new AssetReader(getAssets()).open("defaultbg.jpg");
			} else {
				File outFile;

				File sdCard = Environment.getExternalStorageDirectory();
				File dir = new File(sdCard.getAbsolutePath() + "/Android/data/" + "com.norlano.lw.flowers"
						+ "/cache/");
				outFile = new File(dir, "texture.jpg");

				ims = new FileInputStream(outFile);
			}
			// decodeStream returns null for data it cannot decode, which the fallback below
			// handles the same way as an exception.
			sourceImage = BitmapFactory.decodeStream(ims);
			ims.close();
		} catch (Exception ex) {
			// If texture loading failed, load default texture
			sourceImage = null;
		}

		// Falls back to the bundled asset when the saved texture is missing, unreadable or
		// undecodable.
		if (sourceImage == null) {
			try {
				InputStream ims = new AssetReader(getAssets()).open("defaultbg.jpg");
				sourceImage = BitmapFactory.decodeStream(ims);
				ims.close();
			} catch (Exception ex) {
				// If default loading failed, make sure sourceImage is null
				sourceImage = null;
			}
		}

		int imageWidth = sourceImage.getWidth();
		int imageHeight = sourceImage.getHeight();

		// Store display size
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Point size = new Point();
			try {
				// getRealSize is absent on some devices this branch admits; the NoSuchMethodError
				// is caught and getMetrics used instead.
				getWindowManager().getDefaultDisplay().getRealSize(size);
					cropWidth = size.x;
					cropHeight = size.y;
					shortSide = size.x;
					longSide = size.y;
			} catch (java.lang.NoSuchMethodError ignore) { // Older device
				Log.i("error", "it can't work");
				
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				cropWidth = metrics.widthPixels;
				cropHeight = metrics.heightPixels;
				shortSide = metrics.widthPixels;
				longSide = metrics.heightPixels;
			}
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			cropWidth = metrics.widthPixels;
			cropHeight = metrics.heightPixels;
			shortSide = metrics.widthPixels;
			longSide = metrics.heightPixels;
		}
		
		// Swaps so shortSide is never larger than longSide in either orientation, keeping
		// maxAspectRatio at or below 1.
		if(longSide < shortSide) {
			int temporarySide = longSide;
			longSide = shortSide;
			shortSide = temporarySide;
		}
		
		// Calculate current image scale to display on screen
		scale = 1;
		float imageRatio = (float) imageHeight / (float) imageWidth;

		//get real screen aspect ratio, assumed not changing
		maxAspectRatio = (float) shortSide / (float) longSide;
		
		// The display height read above is discarded here; e.g. width 1080 and a 1500x1000 image
		// give a preview of 864 by round(864 * 0.6667) = 576.
		cropWidth = Math.round(cropWidth * 0.8f);
		cropHeight = Math.round(cropWidth * imageRatio);
		
		// Landscape images get a 1.5 crop ratio, portrait or square ones the screen's ratio.
		if(imageRatio < 1 ) {
			aspectRatio = 1.5f;
		} else {
			aspectRatio = maxAspectRatio;
		}
		
		scale = cropWidth / (float) imageWidth;

		// The first rectangle spans the full preview width, centred vertically; in the 864x576
		// example with ratio 1.5, cropTop = (576 - 864 / 1.5) / 2 = 0 and cropBottom = 576.
		cropSize = cropWidth;
		cropLeft = (int) (cropWidth - cropSize);
		cropLeft /= 2;
		cropTop = (int) ((cropHeight - (float) cropWidth / aspectRatio)
				/ (float) 2);
		cropRight = (int) (cropWidth) - cropLeft;
		cropBottom = (int) (cropHeight - cropTop);

		// Initialize objects and variables
		cropBitmap = Bitmap.createBitmap((int) cropWidth, (int) cropHeight,
				Config.ARGB_8888);
		// updateCropRect paints through this canvas into the same bitmap the ImageView shows, so
		// an invalidate is enough to refresh it.
		cropCanvas = new Canvas(cropBitmap);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		dimPaint = new Paint();
		// Alpha 120 of 255 darkens the area outside the rectangle while leaving it visible.
		dimPaint.setARGB(120, 0, 0, 0);
		dimPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setStrokeWidth(4);
		borderPaint.setARGB(255, 0, 100, 255);
		borderPaint.setAntiAlias(true);

		handlePaint = new Paint();
		handlePaint.setARGB(255, 100, 200, 255);
		handlePaint.setAntiAlias(true);
		
		fixedRatioCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		// The checkbox mirrors whether the ratio is landscape and stays disabled until
		// onImageLoaded enables it.
		if(aspectRatio > 1) {
			fixedRatioCheckBox.setChecked(true);
		}
		else
		{
			fixedRatioCheckBox.setChecked(false);
		}
		fixedRatioCheckBox.setEnabled(false);
		fixedRatioCheckBox.setOnClickListener(new CropImageCheckBoxListener(this));

		imageView = (ImageView) findViewById(R.id.imageView1);
		imageView.setImageBitmap(cropBitmap);
		imageView.setOnTouchListener(new CropImageTouchListener(this));

		// The zero-delta left-handle pass re-derives cropBottom from width and ratio, and the -1
		// pass repaints with all four handles; cropReady is raised only for these calls, so touch
		// edits do nothing until onImageLoaded.
		cropReady = true;
		touchedHandlePosition = 0;
		updateCropRect(0, 0);
		touchedHandlePosition = -1;
		updateCropRect(0, 0);
		cropReady = false;

		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);
		// This interstitial is shown later from finishLoading.
		interstitialAd.setAdUnitId(MainActivity.getInterstitialAdUnitId(0));

		// Set the AdListener.
		interstitialAd.setAdListener(new CropImageAdListener(this));

		// Create ad request.
		AdRequest adRequestInterstitial = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequestInterstitial);
	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with a
	 * power-of-two inSampleSize.
	 */
	Bitmap loadScaledBitmap(Uri selectedImage) throws FileNotFoundException {
		imageUri = selectedImage;
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set the call fills outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options);

		int scale = 1;
		int minWidth = (int) cropWidth;
		int width = options.outWidth;
		int height = options.outHeight;
		// Halves while both halved sides stay at least cropWidth; e.g. 4000x3000 with cropWidth
		// 864: 2000x1500 passes, 1000x750 fails since 750 < 864, so scale ends at 2.
		while (true) {
			if (width / 2 < minWidth || height / 2 < minWidth) {
				break;
			}
			width /= 2;
			height /= 2;
			scale *= 2;
		}

		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = scale;
		bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options2);
		return bitmap;
	}

	void showCropWarning()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Alert!")
				.setMessage(
						"If A problem occured when trying to load the image, close other apps or restart your device and try again.")
						.setPositiveButton("OK", new CropImageDialogConfirmListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Only result 0 may show an interstitial; pick and reset are re-enabled, but the crop button
	 * and checkbox are left as they were.
	 */
	void finishLoading(int result) {
		if (result == 0) // If successful
		{
			if (!adsRemoved) {
				if (interstitialAd.isLoaded()) {
					// adShowCount is static, so the every-other-load alternation carries across
					// instances of this activity. It advances only when an ad is loaded.
					if (adShowCount % 2 == 0) {
						if (!adsRemoved) {
							interstitialAd.show();
						}
					}
					// Counted even when the ad is skipped, so a loaded ad appears on alternate
					// successful loads.
					++adShowCount;
				}
			}
		}
		busy = false;
		resetButton.setEnabled(true);
		pickButton.setEnabled(true);
		progressLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Re-derives the preview for the current sourceImage; cropReady is set even when result
	 * reports failure.
	 */
	void onImageLoaded(int result, int imageType) {
		 cropReady = true;
		 if (result == 0) // If successful
		 {
		 try {
		 int imageWidth = sourceImage.getWidth();
		 int imageHeight = sourceImage.getHeight();
		 
			// E.g. a 1000x2000 portrait image on an 864 px preview gives scale 0.864, ratio 0.5625
			// and cropHeight 1728.
			scale = cropWidth / (float) imageWidth;
			if (imageHeight > imageWidth) {
				aspectRatio = maxAspectRatio;
			}
			else
			{
				aspectRatio = 1.5f;
			}

			cropHeight = Math.round((float) imageHeight / (float) imageWidth
					* cropWidth);

			// Starts at 80% of the preview width and shrinks so the height fits 80% of the preview
			// height; a 2000x1000 image gives cropHeight 432, and 691.2 / 1.5 = 460.8 exceeds
			// 345.6, so cropSize becomes 345.6 * 1.5 = 518.4.
			cropSize = cropWidth * 0.8f;
			if (cropSize / aspectRatio > cropHeight * 0.8f) {
				cropSize = cropHeight * 0.8f * aspectRatio;
			}
		 
		 // Centres the rectangle; in the 1000x2000 example left 86, top 249, right 778, bottom
		 // 1479.
		 cropLeft = (int) ((cropWidth - cropSize) / 2.0f);
		 cropTop = (int) ((cropHeight - ((float) cropSize / aspectRatio)) /
		 2.0f);
		 cropRight = (int) (cropWidth - cropLeft);
		 cropBottom = (int) (cropHeight - cropTop);
		 
		 // A new bitmap each time, because the preview height changes with the image's
		 // proportions.
		 cropBitmap = Bitmap.createBitmap((int) cropWidth, (int) cropHeight,
		 Config.ARGB_8888);
		 cropCanvas = new Canvas(cropBitmap);
		 
		 imageView.setImageBitmap(cropBitmap);
		 
		 // The zero-delta bottom-handle pass enforces the 100 px minimum height and derives
		 // cropRight from height times ratio, clamped to the preview width; the -1 pass then
		 // repaints with all handles.
		 touchedHandlePosition = 3;
		 updateCropRect(0, 0);
		 touchedHandlePosition = -1;
		 updateCropRect(0, 0);
		 
		 cropButton.setEnabled(true);
		 	
		 	if(aspectRatio > 1) {
				fixedRatioCheckBox.setChecked(true);
			}
			else
			{
				fixedRatioCheckBox.setChecked(false);
			}
		 	
		 	fixedRatioCheckBox.setEnabled(true);

		 // imageType 0 is a picked photo, 1 a generated texture, 2 the default; any other value
		 // leaves text null.
		 String text = null;
		 if(imageType == 0) text = "Select desired image section and tap on crop button.";
		 if(imageType == 1) text = "New texture generated.";
		 if(imageType == 2) text = "Default background active.";
		 Toast toast = Toast
		 .makeText(this, text,
		 Toast.LENGTH_SHORT);
		 toast.setGravity(Gravity.CENTER, 0, 0);
		 toast.show();
		 } catch (Exception ex) {
		 
		 }
		 } else
		 //show error notice
		 {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Alert!")
		 .setMessage(
		 "A problem occured when trying to load the image, close other apps or restart your device and try again.")
		 .setCancelable(false)
		 .setNegativeButton("OK", null);
		 AlertDialog alert = builder.create();
		 alert.show();
		 }
	}
	
	// Returns true when the dragged handle moved without hitting a bound of the image.
	boolean updateCropRect(float xDifference, float yDifference) {
		// Deltas are subtracted from the edges, so a positive xDifference moves an edge left and a
		// positive yDifference moves it up.
		boolean applyRestrictions = false;
		if (cropReady) {
			if(touchedHandlePosition != -1)
			{
				//handle dragged from the middle
				if (touchedHandlePosition == 4)
				{
					// Moves the whole rectangle at constant cropSize; an edge past 0 is clamped,
					// and an edge past the preview size is pulled back by shifting the opposite
					// edge.
					cropLeft -= xDifference;
					if (cropLeft < 0) {
						cropLeft = 0;
					}
					cropTop -= yDifference;
					if (cropTop < 0) {
						cropTop = 0;
						applyRestrictions = false;
					} else {
						applyRestrictions = true;
					}
					cropRight = (int) (cropLeft + cropSize);
					if (cropRight > cropWidth) {
						cropRight = (int) cropWidth;
						cropLeft = (int) (cropRight - cropSize);
					}
					cropBottom = (int) (cropTop + (float) cropSize
							/ aspectRatio);
					if (cropBottom > cropHeight) {
						cropBottom = (int) cropHeight;
						cropTop = (int) (cropBottom - (float) cropSize
								/ aspectRatio);
						applyRestrictions = false;
					}
				} // handle dragged from left side
				else if (touchedHandlePosition == 0) {
					// Right and top stay fixed and bottom follows width / ratio; e.g. ratio 1.5,
					// cropTop 100, cropRight 864, cropHeight 576, left dragged to 0: bottom 676
					// exceeds 576, so bottom becomes 576 and cropLeft = 864 - 476 * 1.5 = 150.
					cropLeft -= xDifference;
					if (cropLeft < 0) {
						cropLeft = 0;
					}
					// Keeps the width at least 100 preview pixels.
					if (cropRight - cropLeft < 100) {
						cropLeft = (int) (cropRight - 100);
					}
					cropBottom = (int) (cropTop + (cropRight - cropLeft)
							/ aspectRatio);
					if (cropBottom > cropHeight) {
						cropBottom = (int) cropHeight;
						cropLeft = (int) (cropRight - (cropBottom - cropTop)
								* aspectRatio);
						cropSize = cropRight - cropLeft;
						applyRestrictions = false;
					} else {
						applyRestrictions = true;
					}
					cropSize = cropRight - cropLeft;
				} // handle dragged from right side
				else if (touchedHandlePosition == 1) {
					// Left and bottom stay fixed and top follows width / ratio; when top would go
					// negative it becomes 0 and cropLeft moves so the width equals cropBottom
					// times the ratio.
					cropRight -= xDifference;

					if (cropRight > cropWidth) {
						cropRight = (int) cropWidth;
					}
					if (cropRight - cropLeft < 100) {
						cropRight = (int) (cropLeft + 100);
					}
					cropTop = (int) (cropBottom - (cropRight - cropLeft)
							/ aspectRatio);
					if (cropTop < 0) {
						cropTop = 0;
						cropLeft = (int) (cropRight - cropBottom * aspectRatio);
						cropSize = cropRight - cropLeft;
						applyRestrictions = false;
					} else {
						applyRestrictions = true;
					}
					cropSize = cropRight - cropLeft;
				} // handle dragged from top side
				else if (touchedHandlePosition == 2) {
					// Right and bottom stay fixed and cropLeft is derived from height times ratio;
					// if that passes 0 it is clamped and cropTop recomputed from the resulting
					// width.
					cropTop -= yDifference;

					if (cropTop < 0) {
						cropTop = 0;
						applyRestrictions = false;
					} else {
						applyRestrictions = true;
					}
					if (cropBottom - cropTop < 100) {
						cropTop = (int) (cropBottom - 100);
					}
					cropLeft = (int) (cropRight - (cropBottom - cropTop)
							* aspectRatio);
					if (cropLeft < 0) {
						cropLeft = 0;
						cropTop = (int) (cropBottom - (cropRight - cropLeft)
								/ aspectRatio);
					}
					cropSize = cropRight - cropLeft;
				} // handle dragged from bottom side
				else if (touchedHandlePosition == 3) {
					// Left and top stay fixed and cropRight is derived from height times ratio;
					// past the preview width it is clamped and cropBottom recomputed from the
					// width.
					cropBottom -= yDifference;

					if (cropBottom > cropHeight) {
						cropBottom = (int) cropHeight;
						applyRestrictions = false;
					} else {
						applyRestrictions = true;
					}
					if (cropBottom - cropTop < 100) {
						cropBottom = (int) (cropTop + 100);
					}

					cropRight = (int) (cropLeft + (cropBottom - cropTop)
							* aspectRatio);
					if (cropRight > cropWidth) {
						cropRight = (int) cropWidth;
						cropBottom = (int) (cropTop + (cropRight - cropLeft)
								/ aspectRatio);
					}
					cropSize = cropRight - cropLeft;
				} else {
					// A code of -1 leaves the rectangle unchanged and only repaints.
					applyRestrictions = true;
				}
			}
			// Render image to cropBitmap using a Canvas and dynamically draw
			// crop overlay
			cropCanvas.drawARGB(255, 0, 0, 0);
			// First draw the source image as background
			cropCanvas.save();
			// The scale applies only to the source image; restore returns the overlay to preview
			// pixels.
			cropCanvas.scale(scale, scale);
			cropCanvas.drawBitmap(sourceImage, 0, 0, bitmapPaint);
			cropCanvas.restore();

			// Draw a translucent dim over the area outside the crop rectangle
			cropCanvas.drawRect(0, 0, cropWidth, cropTop, dimPaint);
			cropCanvas.drawRect(0, cropBottom, cropWidth, cropHeight, dimPaint);
			// Side bands cover only the rows between cropTop and cropBottom, so they never overlap
			// the top and bottom bands and darken twice.
			cropCanvas.drawRect(0, cropTop, cropLeft, cropBottom, dimPaint);
			cropCanvas.drawRect(cropRight, cropTop, cropWidth, cropBottom,
					dimPaint);

			cropCanvas.drawLine(cropLeft, cropTop, cropRight, cropTop,
					borderPaint);
			cropCanvas.drawLine(cropLeft, cropBottom, cropRight, cropBottom,
					borderPaint);
			cropCanvas.drawLine(cropLeft, cropTop, cropLeft, cropBottom,
					borderPaint);
			cropCanvas.drawLine(cropRight, cropTop, cropRight, cropBottom,
					borderPaint);
			
			// Dots of radius 16 mark edge midpoints; all four appear for -1 and 4, while an edge
			// drag hides two, e.g. dragging the left handle leaves only the left and bottom dots.
			if (touchedHandlePosition != 1 && touchedHandlePosition != 3)
				cropCanvas.drawCircle(cropLeft, (cropTop + (cropBottom - cropTop) / (float) 2),
						16.0f, handlePaint);
			if (touchedHandlePosition != 0 && touchedHandlePosition != 2)
				cropCanvas.drawCircle(cropRight, (cropTop + (cropBottom - cropTop) / (float) 2),
						16.0f, handlePaint);
			if (touchedHandlePosition != 0 & touchedHandlePosition != 3)
				cropCanvas.drawCircle((cropLeft + (cropRight - cropLeft)
						/ (float) 2), cropTop, 16.0f, handlePaint);
			if (touchedHandlePosition != 1 && touchedHandlePosition != 2)
				cropCanvas.drawCircle((cropLeft + (cropRight - cropLeft)
						/ (float) 2), cropBottom, 16.0f, handlePaint);

			imageView.invalidate();
		}
		return applyRestrictions;
	}
	
	/**
	 * A handle is hit within 32 px on both axes of its edge midpoint, a 64x64 square. Handles are
	 * tested left, right, top, bottom before the interior, so where squares overlap on a small
	 * rectangle the earlier wins. Touch coordinates are compared unscaled with preview-pixel
	 * edges, and -1 means outside.
	 */
	int getTouchedHandle(float touchX, float touchY) {
		int touchedHandlePosition = -1;
		float offset = imageView.getWidth() - cropWidth;

		float middleX = cropLeft + (cropRight - cropLeft) / (float) 2;
		float middleY = cropTop + (cropBottom - cropTop) / (float) 2;
		if (Math.abs(cropLeft - touchX) < 32
				&& Math.abs(middleY - touchY) < 32) {
			touchedHandlePosition = 0;
		} else if (Math.abs(cropRight - touchX) < 32
				&& Math.abs(middleY - touchY) < 32) {
			touchedHandlePosition = 1;
		} else if (Math.abs(middleX - touchX) < 32
				&& Math.abs(cropTop - touchY) < 32) {
			touchedHandlePosition = 2;
		} else if (Math.abs(middleX - touchX) < 32
				&& Math.abs(cropBottom - touchY) < 32) {
			touchedHandlePosition = 3;
		} else if (touchX > cropLeft && touchX < cropRight
				&& touchY > cropTop && touchY < cropBottom) {
			touchedHandlePosition = 4;
		}
		return touchedHandlePosition;
	}

	void startLoadingSelectedImage()
	{
	    // Saves the section of imageUri, which loadScaledBitmap must have stored; every control is
	    // disabled, and finishLoading re-enables pick and reset.
	    final SaveCustomTextureTask task = new SaveCustomTextureTask(this, this);
	    progressText.setText("Getting image section... 0%");
	    progressLayout.setVisibility(View.VISIBLE);
	    task.execute(new Uri[]{imageUri});
		busy = true;
		cropButton.setEnabled(false);
		resetButton.setEnabled(false);
		pickButton.setEnabled(false);
		fixedRatioCheckBox.setEnabled(false);
	}
	
	void loadDefaultImage() {
		busy = true;
		cropButton.setEnabled(false);
		resetButton.setEnabled(false);
		pickButton.setEnabled(false);
		fixedRatioCheckBox.setEnabled(false);

		final SaveDefaultTextureTask task = new SaveDefaultTextureTask(this, this);

		progressText.setText("Getting default image... 0%");
		progressLayout.setVisibility(View.VISIBLE);
		// Whole seconds of the monotonic nanoTime clock, truncated.
		startTimeSeconds = System.nanoTime() / 1000000000;
		// Marks the default as active with the fixed size 1536 by 1024 before any task runs.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("custom_texture", 0);
		editor.putInt("custom_texture_width", 1536);
		editor.putInt("custom_texture_height", 1024);
		editor.commit();

		try {
			InputStream ims = new AssetReader(getAssets()).open("defaultbg.jpg");
			sourceImage = BitmapFactory.decodeStream(ims);
			ims.close();
		} catch (Exception ex) {
			sourceImage = null;
		}
		// onImageLoaded recomputes the preview and shows the default toast; the rectangle is then
		// widened to the full preview from the top, and the left-handle pass trims cropBottom to
		// cropWidth / ratio.
		onImageLoaded(0, 2);
		cropSize = cropWidth;
		cropLeft = 0;
		cropTop = 0;
		cropRight = (int) cropWidth;
		cropBottom = (int) cropHeight;
		cropReady = true;
		touchedHandlePosition = 0;
		updateCropRect(0, 0);
		touchedHandlePosition = -1;
		updateCropRect(0, 0);
		// Lowered again so the default image's rectangle cannot be dragged.
		cropReady = false;

		// When default_texture holds 2 the save task is skipped and onDefaultImageLoaded runs at
		// once; otherwise the task receives a null Uri.
		if (prefs.getInt("default_texture", 0) == 2) {
			fixedRatioCheckBox.setEnabled(false);
			cropButton.setEnabled(false);
			progressText.setText("Getting default image... 100%");
			onDefaultImageLoaded();
		} else {
			task.execute(new Uri[] { null });
		}
	}
	
	/**
	 * Reset stays disabled because the default is active, and custom_texture is written as 0
	 * again.
	 */
	void onDefaultImageLoaded(){
		busy = false;
		resetButton.setEnabled(false);
		pickButton.setEnabled(true);
		progressLayout.setVisibility(View.GONE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("custom_texture", 0);
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

		switch(requestCode) { 
		case SELECT_PHOTO:
			// Only a successful SELECT_PHOTO result starts LoadImageTask on the returned Uri;
			// cancellation and other request codes do nothing.
			if(resultCode == RESULT_OK){
				Uri selectedImage = imageReturnedIntent.getData();

			    final LoadImageTask task = new LoadImageTask(this, this);
			    task.execute(new Uri[]{selectedImage});
			}
			break;
		}
	} 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from destroying the banner is swallowed so teardown continues.
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// License verification
		for (int i = 0; i < Settings.UNLOCK_KEYS.length - 1; i++){
			if (purchaseHelper.isSkuVerified(Settings.UNLOCK_KEYS[i])) adsRemoved = true;
		}

		LinearLayout myLayout = (LinearLayout) findViewById(R.id.mainLayout);
		if(adsRemoved)
		{
			myLayout.setVisibility(View.GONE);
		}
		
		if (adView != null) {
			adView.resume();
		}
	}
}
