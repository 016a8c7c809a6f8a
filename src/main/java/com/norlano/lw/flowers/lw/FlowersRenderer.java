/*
 * Renders the live wallpaper with OpenGL ES 2.0 on the GL thread. onSurfaceCreated builds the
 * textures, buffers and three particle systems, and onSurfaceChanged sets the projection.
 * onDrawFrame throttles to the chosen frame rate, advances the particles, and draws background,
 * sun rays, dust and flowers from back to front. Stored preferences are read again whenever
 * settingsChanged is set, either by reloadSettings or after a new surface.
 */
package com.norlano.lw.flowers.lw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.SystemClock;

import com.norlano.common.assets.reader.AssetReader;
import com.norlano.lw.flowers.R;
import com.norlano.lw.flowers.lw.effects.RibbonParticles;
import com.norlano.lw.flowers.lw.effects.SparkParticles;
import com.norlano.lw.flowers.lw.effects.UpscaleDrawable;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the background, the sun rays, the dust and the flowers with the values that the settings,
 * the flower grid and the crop screen store.
 */
public class FlowersRenderer implements GLSurfaceView.Renderer {
	final Context context;
	final SharedPreferences prefs;

	UpscaleDrawable background;
	RibbonParticles sunRays;
	SparkParticles dust;
	SparkParticles flowers;
	int backgroundTexture;
	final float[] projection = new float[16];
	/**
	 * The projection scaled by flowerScale; only the flower layer is drawn with it.
	 */
	final float[] flowerMatrix = new float[16];

	float flowerScale = 1.3f;
	/**
	 * Integer division: 1000 / 60 gives 16 ms, about 62 frames a second.
	 */
	long frameMillis = 1000 / 60;
	long lastFrame;
	/**
	 * volatile because reloadSettings may run on a thread other than the GL thread, and the GL
	 * thread must see the write.
	 */
	volatile boolean settingsChanged = true;

	public FlowersRenderer(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("com.norlano.lw.flowers", Context.MODE_PRIVATE);
	}

	/**
	 * The stored values are applied again before the next frame.
	 */
	public void reloadSettings() {
		settingsChanged = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glEnable(GLES20.GL_BLEND);
		// GL_ONE as the source factor treats colors as already multiplied by alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Seven buffers: one for the background, plus a vertex and an index buffer for each of the
		// three particle systems.
		int[] buffers = new int[7];
		GLES20.glGenBuffers(buffers.length, buffers, 0);

		background = new UpscaleDrawable(context, buffers[0]);
		backgroundTexture = loadTexture(loadBackground());

		int white = loadTexture(Bitmap.createBitmap(new int[] { 0xFFFFFFFF }, 1, 1, Bitmap.Config.ARGB_8888));
		sunRays = new RibbonParticles(context, 40, 1, 10, 4f, 8f, 1f, 4, R.raw.ribbon_v, R.raw.ribbon_f,
				new String[] { "a_Position", "a_Shade", "a_Speed", "a_Width" }, new int[] { 2, 2, 1, 1 }, null);
		dust = new SparkParticles(context, 200, 2, 4, 3f, 6f, 0.5f, 20, R.raw.spark_v, R.raw.spark_f,
				new String[] { "a_Position", "a_Velocity", "a_Fade" }, new int[] { 2, 2, 1 }, null);
		flowers = new SparkParticles(context, 60, 1, 4, 4f, 8f, 1f, 6, R.raw.spark_v, R.raw.spark_f,
				new String[] { "a_Position", "a_Velocity", "a_Fade" }, new int[] { 2, 2, 1 }, null);
		sunRays.setTexture(white);
		dust.setTexture(white);
		// The drawable is looked up by name, so "flower_" plus the stored number, for example
		// flower_3 for 3, must exist as a drawable resource.
		int flower = context.getResources().getIdentifier("flower_" + prefs.getInt("key_flower_selected_number", 0), "drawable", context.getPackageName());
		flowers.setTexture(loadTexture(BitmapFactory.decodeResource(context.getResources(), flower)));

		sunRays.uploadVertices(buffers[1]);
		sunRays.uploadIndices(buffers[2]);
		dust.uploadVertices(buffers[3]);
		dust.uploadIndices(buffers[4]);
		flowers.uploadVertices(buffers[5]);
		flowers.uploadIndices(buffers[6]);
		sunRays.load();
		dust.load();
		flowers.load();
		// This callback runs again whenever a new surface or context is created, rebuilding
		// everything above. Setting the flag gives the new objects the stored values on the next
		// frame.
		settingsChanged = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		background.updateSize(width, height);
		float ratio = (float) width / height;
		// x spans -ratio to ratio and y spans -1 to 1. On a 1080x1920 screen the ratio is 0.5625,
		// so the visible width is 1.125 units.
		Matrix.orthoM(projection, 0, -ratio, ratio, -1f, 1f, -1f, 1f);
		Matrix.scaleM(flowerMatrix, 0, projection, 0, flowerScale, flowerScale, 1f);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (settingsChanged) {
			settingsChanged = false;
			applySettings();
		}
		long now = SystemClock.uptimeMillis();
		// Frame limit: with frameMillis 33 and 20 ms since the last frame, the thread sleeps 13
		// ms, so elapsed comes to about 0.033 s.
		if (lastFrame != 0 && now - lastFrame < frameMillis) {
			SystemClock.sleep(frameMillis - (now - lastFrame));
			now = SystemClock.uptimeMillis();
		}
		// The first frame, with lastFrame 0, advances the particles by zero.
		float elapsed = lastFrame == 0 ? 0f : (now - lastFrame) / 1000f;
		lastFrame = now;

		sunRays.update(elapsed);
		dust.update(elapsed);
		flowers.update(elapsed);

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture);
		background.draw(projection);
		sunRays.bindTexture();
		sunRays.draw(projection);
		dust.bindTexture();
		dust.draw(projection);
		flowers.bindTexture();
		flowers.draw(flowerMatrix);
	}

	void applySettings() {
		// Stored percentages become factors: 40 becomes 0.4, and a flower size of 130 becomes 1.3.
		sunRays.setIntensity(prefs.getInt("pref_key_sunrays_amount", 40) / 100f);
		dust.setIntensity(prefs.getInt("pref_key_dust_amount", 50) / 100f);
		flowerScale = prefs.getInt("pref_key_flowers_size", 130) / 100f;
		Matrix.scaleM(flowerMatrix, 0, projection, 0, flowerScale, flowerScale, 1f);
		// The frame rate is stored as a string; "30" gives 1000 / 30 = 33 ms per frame.
		frameMillis = 1000 / Integer.parseInt(prefs.getString("pref_key_graphicsperformance", "60"));
	}

	/**
	 * The cropped background when one was saved, else the bundled one.
	 */
	Bitmap loadBackground() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.norlano.lw.flowers/cache/");
		Bitmap bitmap = null;
		// A custom texture wins over the default one. A missing or undecodable file gives null and
		// falls back to the bundled asset. If that also fails, a 1x1 bitmap keeps loadTexture
		// working.
		if (prefs.getInt("custom_texture", 0) >= 1)
			bitmap = BitmapFactory.decodeFile(new File(dir, "texture.jpg").getPath());
		else if (prefs.getInt("default_texture", 0) >= 1)
			bitmap = BitmapFactory.decodeFile(new File(dir, "texturedefault.jpg").getPath());
		if (bitmap == null) {
			try {
				InputStream in = new AssetReader(context.getAssets()).open("defaultbg.jpg");
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}
		}
		return bitmap;
	}

	static int loadTexture(Bitmap bitmap) {
		// The copy gives four bytes per pixel in the order that the GL_RGBA, GL_UNSIGNED_BYTE
		// upload expects, whatever the source format.
		Bitmap rgba = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		ByteBuffer pixels = ByteBuffer.allocateDirect(rgba.getByteCount()).order(ByteOrder.nativeOrder());
		rgba.copyPixelsToBuffer(pixels);
		// copyPixelsToBuffer moves the position to the end, so it is reset before the upload reads
		// the buffer.
		pixels.position(0);
		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		// Linear filtering without mipmaps, plus edge clamping, lets textures of any size work
		// under OpenGL ES 2.0, which allows non-power-of-two textures only with these settings.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, rgba.getWidth(), rgba.getHeight(), 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		// The new texture stays bound to GL_TEXTURE_2D on return.
		return texture[0];
	}
}
