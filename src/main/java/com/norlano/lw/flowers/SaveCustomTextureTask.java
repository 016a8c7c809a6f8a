package com.norlano.lw.flowers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.ETC1Util;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Crops the selected image and saves it as JPEG and ETC1 texture files
 *
 */
class SaveCustomTextureTask extends AsyncTask<Uri, Integer, Integer> {

	/**
	 * Duration of the progress display in seconds
	 */
	private final int durationSeconds = 30;

	/**
	 * Instance of CropImage
	 */
	final CropImage cropImage;

	/**
	 * Context passed by the caller
	 */
	private Context context;
	
	public SaveCustomTextureTask(CropImage cropImage, Context context)
	{
		this.cropImage = cropImage;
		this.context = context;
	}
	
	/**
	 * Calculates the process' progress that can be displayed on the UI
	 */
	int getProgress() {
		// Whole seconds since doInBackground stored startTimeSeconds, both taken from
		// System.nanoTime() divided by 1e9.
		int secondsSinceStart = (int) ((System.nanoTime() / 1000000000L) - cropImage.startTimeSeconds);
        
        //calculate progress - capped below 100 percent
        if (secondsSinceStart >= durationSeconds) {
        	// Capping at 29 of 30 seconds keeps the result at most 96 (29 * 100 / 30). It never
        	// reaches 100 while work may still be running.
        	secondsSinceStart = durationSeconds - 1;
        }

        // Integer percent, for example 12 s * 100 / 30 = 40.
        int percent = secondsSinceStart * 100 / durationSeconds;
        return percent;
	}
	
    /**
     * Saves the texture to an external storage. This can be on devices allowing storage cards or in
     * internal storage. We will try to find a location as "hidden" as possible from the user's perspective
     */
    int saveTexture(Bitmap image) {
    	
        // Stays -1 if storage is not mounted or anything throws before the JPEG is written.
        int statusCode = -1;
        
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
        	

            //get a valid path
        	File externalPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
            		"/Android/data/" + "com.norlano.lw.flowers" + "/cache/");

            try {
                externalPath.mkdirs();

                File nomediaFile = new File(externalPath, ".nomedia");
                if(!nomediaFile.exists()) {
                	nomediaFile.createNewFile();
				}

				// "custom_texture" records how far saving got: 0 before any file is written, 1
				// once the JPEG exists, 2 once the .pkm exists too. Width and height are reset to
				// 1536x1024 until the real size is known.
				SharedPreferences.Editor prefsEditor = cropImage.prefs.edit();
        		prefsEditor.putInt("custom_texture", 0);
				prefsEditor.putInt("custom_texture_width", 1536);
				prefsEditor.putInt("custom_texture_height", 1024);
                prefsEditor.commit();

                String imageFileName = "texture";

                //get sizes for shader usage
                int textureWidth = image.getWidth();
                int textureHeight = image.getHeight();

                //generate JPG file first
                File file = new File(externalPath, imageFileName + ".jpg");
                OutputStream outputStream = new FileOutputStream(file);
                image.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                outputStream.close();

				prefsEditor.putInt("custom_texture", 1);
				prefsEditor.putInt("custom_texture_width", textureWidth);
				prefsEditor.putInt("custom_texture_height", textureHeight);
				prefsEditor.commit();
				// Success is reported as soon as the JPEG is saved. A later failure while building
				// the ETC1 file is swallowed by the catch and still returns 0.
				statusCode = 0;

                publishProgress(getProgress());

                //generate ETC1 encoded texture file
                if (image.getConfig() == Bitmap.Config.ARGB_8888) {

                	//we compress three bytes of a pixel at once. The fourth is ignored.
                	ByteBuffer sourceBuffer = ByteBuffer.allocateDirect(image.getRowBytes() * textureHeight).order(ByteOrder.nativeOrder());
                	// The pixels are then repacked in place from 4 to 3 bytes each. Read and write
                	// offsets assume rows of exactly width * 4 bytes.
                	image.copyPixelsToBuffer(sourceBuffer);

                	//convert bitmap to ETC1 texture
	                int actualChannels = 3; 
	                byte[] largeBuffer = new byte[4];

	                if (image.getConfig() == Bitmap.Config.ARGB_8888) {
	                	for (int y = 0; y < textureHeight; y++) {
		                	for (int x = 0; x < textureWidth; x++) {
								// The write offset (3/4 of the read offset) never passes the read
								// offset, so each pixel is read before it is overwritten. For
								// example, pixel 10 is read at 40 and written at 30.
								sourceBuffer.position((textureWidth * y * 4) + (x * 4));
								sourceBuffer.get(largeBuffer, 0, 4);
	
								sourceBuffer.position((textureWidth * y * 3) + (x * 3));
								sourceBuffer.put(largeBuffer, 0, 3);
		                	}
		                	publishProgress(getProgress());
	                	}
	                }

	                if (image.getConfig() == Bitmap.Config.RGB_565) actualChannels = 2;
	                sourceBuffer.position(0);
	                // The stride is 3 * width because the buffer now holds tightly packed RGB.
	                ETC1Util.ETC1Texture compressedTexture = ETC1Util.compressTexture(sourceBuffer, textureWidth, textureHeight, actualChannels, actualChannels * textureWidth);
	                publishProgress(getProgress());

	                file = new File(externalPath, imageFileName + ".pkm");
	                outputStream = new FileOutputStream(file);
	                try {
	                	ETC1Util.writeTexture(compressedTexture, outputStream);
	                } finally {
	                	outputStream.close();
	                }
	                prefsEditor.putInt("custom_texture", 2);
	                prefsEditor.commit();

	                publishProgress(getProgress());

                }


            }
            catch (Exception e) {}

        }
        
        return statusCode;
    }
	
    @Override
    /**
     * Decode and crop image
     */
    protected Integer doInBackground(Uri... params) {

    	int statusCode = -1;
		
		try
		{
            //release some memory
    		System.gc();
    		
    		//remember the start time
    		cropImage.startTimeSeconds = (System.nanoTime() / 1000000000L);
    		
    		//we will resize later anyway
			InputStream imageStream = cropImage.getContentResolver().openInputStream(cropImage.imageUri);
			BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(imageStream, false);
			imageStream.close();
			publishProgress(getProgress());
			
			//get the rectangle bounds of the cropped image. We need coordinate normalization first
			//as we have a view with a fixed size that we need to translate to actual bitmap coordinates
			float multiplier = regionDecoder.getWidth() / cropImage.cropWidth;
			int realCropLeft = (int) (cropImage.cropLeft * multiplier);
			// Clamp to the bitmap bounds so decodeRegion gets a rectangle inside the image.
			if (realCropLeft < 0) realCropLeft = 0;
			int realCropTop = (int) (cropImage.cropTop * multiplier);
			if (realCropTop < 0) realCropTop = 0;
			int realCropRight = (int) (cropImage.cropRight * multiplier);
			if (realCropRight > regionDecoder.getWidth()) realCropRight = regionDecoder.getWidth();
			int realCropBottom = (int) (cropImage.cropBottom * multiplier);
			if (realCropBottom > regionDecoder.getHeight()) realCropBottom = regionDecoder.getHeight();
			
			//downsample (if required, if not, we will resize later)
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			
			//calculate resampling to the longside
			int longSide = cropImage.longSide;

			//integer division for now
			int smallerValue = realCropBottom - realCropTop;
			// Power-of-two sampling, halving while the half is still at least longSide. For
			// example, crop height 3000 and longSide 512 give 1500, then 750, so the factor is 4.
			// The decoded height stays at or above longSide, so the later scale only shrinks.
			int resampleFactor = 1;
			while (smallerValue / 2 >= longSide) {
				smallerValue = smallerValue / 2;
				resampleFactor = resampleFactor * 2;
			}
			
			decodeOptions.inSampleSize = resampleFactor;	
			publishProgress(getProgress());
			
			//decode the cropped region and scale it to the target size
			Bitmap sampledBitmap = regionDecoder.decodeRegion(new Rect(realCropLeft, realCropTop, realCropRight, realCropBottom), decodeOptions);
			regionDecoder.recycle();
			// The final bitmap is longSide high and longSide * aspectRatio wide, whatever the crop
			// size.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, (int) (longSide * cropImage.aspectRatio), longSide, true);				
			// The sampled bitmap is no longer needed once the scaled copy exists; a region that
			// already has the target size comes back as the same bitmap, which is kept.
			if (sampledBitmap != scaledBitmap) sampledBitmap.recycle();

			statusCode = saveTexture(scaledBitmap);
			// The scaled bitmap is kept as the preview source, so it is not recycled here.
			cropImage.sourceImage = scaledBitmap;
			publishProgress(getProgress());

			//keep reporting progress until the full duration has elapsed
			int timeElapsedSinceStart = (int) ((System.nanoTime() / 1000000000L) - cropImage.startTimeSeconds);
			System.gc();


			// Pads the run to the full 30 s with one progress update every 250 ms. For example,
			// finishing after 10 s gives 20 * 4 = 80 sleeps.
			if (timeElapsedSinceStart < durationSeconds) {

				timeElapsedSinceStart = durationSeconds - timeElapsedSinceStart;
				for (int i = 0; i < 4 * timeElapsedSinceStart; i++)
				{
					try
					{
						Thread.sleep(250);
						publishProgress(getProgress());
					}
					catch (Exception e) {}
				}

			}
    		
		}
		catch (Exception e)
		{
			// Any failure in decoding, cropping or scaling ends as -1.
			statusCode = -1;
		}
		
		return statusCode;
    }
    /**
     * Cleanup the UI after operations
     */
    protected void applyResult(Integer result) {

        // Runs on the UI thread through onPostExecute.
        cropImage.onImageLoaded(result, 1);

        //set coordinates to image's full width and height and try to resize
        //the preview bitmap if necessary.
        if (result == 0) {
            
        	//pretend that crop region equals to full image
        	cropImage.cropSize = cropImage.cropWidth;
        	// Resets the crop rectangle to the whole view after a successful save.
        	cropImage.cropLeft = 0;
        	cropImage.cropTop = 0;
        	cropImage.cropRight = (int) cropImage.cropWidth;
        	cropImage.cropBottom = (int) cropImage.cropHeight;
            cropImage.cropReady = true;
            
            //update the crop rectangle in both drag modes
            cropImage.touchedHandlePosition = 0;
            // The rectangle is recomputed once in drag mode 0 and once in mode -1, with cropReady
            // true only during these calls.
            cropImage.updateCropRect(0, 0);
            cropImage.touchedHandlePosition = -1;
            cropImage.updateCropRect(0, 0);
            cropImage.cropReady = false;
            cropImage.fixedRatioCheckBox.setEnabled(false);
            cropImage.cropButton.setEnabled(false);
            
        }

        cropImage.finishLoading(result);
        
        return;        
    }

    //update progress
	protected void showProgress(Integer... values)
	{
		// Only values[0] is used; every publishProgress call passes a single value.
		cropImage.progressText.setText("Image is cropped... Optimizing image to improve performance... " + values[0].toString() + "%");

	}

	@Override
	protected void onPostExecute(Integer result) {
		applyResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		showProgress(values);
	}
}
