package com.norlano.lw.flowers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.ETC1Util;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Scales the default image and saves it as JPEG and ETC1 texture files
 *
 */
class SaveDefaultTextureTask extends AsyncTask<Uri, Integer, Integer> {

    /**
     * Duration in seconds
     */
    private final int durationSeconds = 40;

    /**
     * Instance of CropImage
     */
    final CropImage cropImage;

    /**
     * Context passed by the caller
     */
    private Context context;

    /**
     * Context is stored but this task reads everything through cropImage.
     */
    public SaveDefaultTextureTask(CropImage cropImage, Context context)
    {
        this.cropImage = cropImage;
        this.context = context;
    }

    /**
     * Saves the texture to an external storage. This can be on devices allowing storage cards or in
     * internal storage. We will try to find a location as "hidden" as possible from the user's perspective
     */
    int saveDefaultTexture(Bitmap image) {

        int statusCode = -1;

        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {

            //get a valid path
            File externalPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" + "com.norlano.lw.flowers" + "/cache/");

            try
            {
                externalPath.mkdirs();

                File nomediaFile = new File(externalPath, ".nomedia");
                if(!nomediaFile.exists()) {
                    nomediaFile.createNewFile();
                }

                String imageFileName = "texturedefault";

                //get sizes for shader usage
                int textureWidth = image.getWidth();
                int textureHeight = image.getHeight();

                //generate JPG file first
                File file = new File(externalPath, imageFileName + ".jpg");
                // Written as texturedefault.jpg, separate from the custom texture's files.
                OutputStream outputStream = new FileOutputStream(file);
                image.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                outputStream.close();

                SharedPreferences.Editor prefsEditor = cropImage.prefs.edit();
                // "default_texture" is 1 once the JPEG exists and 2 after the .pkm is written.
                // Width and height are those of the saved bitmap.
                prefsEditor.putInt("default_texture", 1);


                prefsEditor.putInt("default_texture_width", textureWidth);
                prefsEditor.putInt("default_texture_height", textureHeight);
                prefsEditor.commit();
                // Success is reported once the JPEG is saved; a failure in the ETC1 step
                // afterwards still returns 0.
                statusCode = 0;

                // Progress uses fixed steps: 10, 20, 35 to 54 while repacking, then 90, 95 and 99.
                publishProgress(35);

                //generate ETC1 encoded texture file
                if (image.getConfig() == Bitmap.Config.ARGB_8888) {

                    //we compress three bytes of a pixel at once. The fourth is ignored.
                    ByteBuffer sourceBuffer = ByteBuffer.allocateDirect(image.getRowBytes() * textureHeight).order(ByteOrder.nativeOrder());
                    image.copyPixelsToBuffer(sourceBuffer);

                    //convert bitmap to ETC1 texture
                    int actualChannels = 3;
                    byte[] largeBuffer = new byte[4];
                    long brightness = 0;

                    if (image.getConfig() == Bitmap.Config.ARGB_8888) {
                        for (int y = 0; y < textureHeight; y++) {
                            for (int x = 0; x < textureWidth; x++) {
                                // In-place 4-to-3 byte repack; the write offset stays behind the
                                // read offset, so no unread pixel is overwritten.
                                sourceBuffer.position((textureWidth * y * 4) + (x * 4));
                                sourceBuffer.get(largeBuffer, 0, 4);

                                sourceBuffer.position((textureWidth * y * 3) + (x * 3));
                                sourceBuffer.put(largeBuffer, 0, 3);
                                brightness += largeBuffer[0];
                                brightness += largeBuffer[1];
                                brightness += largeBuffer[2];
                            }

                            // Rows map to 35..54. For example, y = 512 of 1024 gives 35 + 10 = 45.
                            publishProgress(35 + (20 * y / textureHeight));
                        }
                    }

                    brightness = brightness / (3 * textureHeight * textureWidth);

                    if (image.getConfig() == Bitmap.Config.RGB_565) actualChannels = 2;
                    sourceBuffer.position(0);
                    // The stride is 3 * width to match the packed RGB layout.
                    ETC1Util.ETC1Texture compressedTexture = ETC1Util.compressTexture(sourceBuffer, textureWidth, textureHeight, actualChannels, actualChannels * textureWidth);
                    publishProgress(90);

                    file = new File(externalPath, imageFileName + ".pkm");
                    outputStream = new FileOutputStream(file);
                    try {
                        ETC1Util.writeTexture(compressedTexture, outputStream);
                    } finally {
                        outputStream.close();
                    }
                    prefsEditor.putInt("default_texture", 2);

                    prefsEditor.commit();

                    publishProgress(95);

                }


            }
            catch (Exception e) {}

        }

        return statusCode;
    }

    /**
     * Scale the default image and save it as textures
     */
    protected Integer scaleAndSave(Uri... params)
    {
        int statusCode = -1;
        try {
            publishProgress(10);
            //release some memory
            System.gc();

            // Scales the stored source image to longSide high and longSide * aspectRatio wide.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(cropImage.sourceImage, (int) (cropImage.longSide * cropImage.aspectRatio), cropImage.longSide, true);

            publishProgress(20);

            statusCode = saveDefaultTexture(scaledBitmap);

            publishProgress(99);
            // Recycled after saving; the texture files keep the data.
            scaledBitmap.recycle();


        }
        catch (Exception e)
        {
            statusCode = -1;
        }

        return statusCode;
    }
    /**
     * Cleanup the UI after operations
     */
    protected void applyResult(Integer result) {

        cropImage.onImageLoaded(result, 1);

        //set coordinates to image's full width and height and try to resize
        //the preview bitmap if necessary.
        if (result == 0) {

            //pretend that crop region equals to full image
            cropImage.cropSize = cropImage.cropWidth;
            cropImage.cropLeft = 0;
            cropImage.cropTop = 0;
            cropImage.cropRight = (int) cropImage.cropWidth;
            cropImage.cropBottom = (int) cropImage.cropHeight;
            cropImage.cropReady = true;

            //update the crop rectangle in both drag modes
            cropImage.touchedHandlePosition = 0;
            cropImage.updateCropRect(0, 0);
            cropImage.touchedHandlePosition = -1;
            cropImage.updateCropRect(0, 0);
            cropImage.cropReady = false;
            cropImage.fixedRatioCheckBox.setEnabled(false);
            cropImage.cropButton.setEnabled(false);

        }

        // Finishes with onDefaultImageLoaded, where the custom task calls finishLoading.
        cropImage.onDefaultImageLoaded();

        return;
    }

    //update progress
    protected void showProgress(Integer... values)
    {
        cropImage.progressText.setText("Default Image is getted... Optimizing image to improve performance... " + values[0].toString() + "%");

    }

    @Override
    protected Integer doInBackground(Uri... params) {
        // Runs on the worker thread; progress is shown through onProgressUpdate.
        return scaleAndSave(params);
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
