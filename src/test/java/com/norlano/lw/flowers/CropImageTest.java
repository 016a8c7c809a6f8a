package com.norlano.lw.flowers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The crop screen on a 320x470 display: the preview is 256 px wide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.norlano.lw.flowers", 0);
	File cache;
	CropImage c;
	Thread worker;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.norlano.lw.flowers/cache");
		// Each AsyncTask runs on its own thread, which the test can wait for.
		ShadowPausedAsyncTask.overrideExecutor(r -> (worker = new Thread(r)).start());
	}

	void open() {
		c = Robolectric.buildActivity(CropImage.class).setup().get();
	}

	void finishTask() throws Exception {
		worker.join(60000);
		assertFalse(worker.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
	}

	void openAndPick() throws Exception {
		open();
		pick();
	}

	/** Picks a 1024x512 JPEG and lets LoadImageTask load it. */
	void pick() throws Exception {
		pick(1024, 512);
	}

	void pick(int width, int height) throws Exception {
		c.pickButton.performClick();
		IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(100, pick.requestCode);
		File f = tmp.newFile("picked.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		finishTask();
	}

	void touch(int action, float x, float y) {
		c.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void drag(float x, float y, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/** left, top, right, bottom of the crop rectangle */
	int[] rect() {
		return new int[] { c.cropLeft, c.cropTop, c.cropRight, c.cropBottom };
	}

	float midX() {
		return (c.cropLeft + c.cropRight) / 2f;
	}

	float midY() {
		return (c.cropTop + c.cropBottom) / 2f;
	}

	void assertInside() {
		assertTrue(c.cropLeft >= 0 && c.cropTop >= 0);
		assertTrue(c.cropRight <= c.cropWidth && c.cropBottom <= c.cropHeight);
	}

	@Test
	public void opensOnTheBundledImageThenLoadsThePickedOne() throws Exception {
		open();
		assertEquals(1536, c.sourceImage.getWidth());
		assertEquals(1024, c.sourceImage.getHeight());
		assertFalse(c.cropButton.isEnabled() || c.fixedRatioCheckBox.isEnabled() || c.resetButton.isEnabled());
		pick();
		assertEquals(512, c.sourceImage.getWidth());
		assertEquals(256, c.sourceImage.getHeight());
		assertEquals(128f, c.cropHeight, 0f);
		assertArrayEquals(new int[] { 51, 12, 207, 116 }, rect());
		assertTrue(c.cropButton.isEnabled() && c.fixedRatioCheckBox.isEnabled());
		assertTrue(c.fixedRatioCheckBox.isChecked());
	}

	@Test
	public void touchPicksTheHandleUnderTheFinger() throws Exception {
		openAndPick();
		float[][] touches = { { 51, 64 }, { 207, 64 }, { 129, 12 }, { 129, 116 }, { 170, 30 }, { 240, 120 } };
		int[] handles = { 0, 1, 2, 3, 4, -1 };
		for (int i = 0; i < handles.length; i++) {
			touch(MotionEvent.ACTION_DOWN, touches[i][0], touches[i][1]);
			assertEquals(handles[i], c.touchedHandlePosition);
			touch(MotionEvent.ACTION_UP, touches[i][0], touches[i][1]);
			assertEquals(-1, c.touchedHandlePosition);
		}
	}

	@Test
	public void draggingTheLeftHandleMovesTheLeftEdge() throws Exception {
		openAndPick();
		drag(51, 64, 41, 64);
		// the bottom follows the 3:2 ratio
		assertArrayEquals(new int[] { 41, 12, 207, 122 }, rect());
	}

	/** Drags handle h (0 left, 1 right, 2 top, 3 bottom, 4 interior) to "to" along its axis. */
	void dragHandle(int h, float to, int... expected) {
		float x = h == 0 ? c.cropLeft : h == 1 ? c.cropRight : midX();
		float y = h == 2 ? c.cropTop : h == 3 ? c.cropBottom : midY();
		drag(x, y, h == 2 || h == 3 ? x : to, h < 2 ? y : to);
		assertArrayEquals(expected, rect());
		assertInside();
	}

	@Test
	public void dragsPastAnEdgeStayInsideTheImageAndKeep100Px() throws Exception {
		openAndPick(); // 51, 12, 207, 116 in a 256x128 preview, ratio 3:2
		dragHandle(2, 500, 57, 16, 207, 116); // top past bottom: 100 px high
		dragHandle(2, -500, 33, 0, 207, 116); // top past the image
		dragHandle(3, 500, 33, 0, 225, 128); // bottom past the image
		dragHandle(3, -500, 33, 0, 183, 100); // bottom past top: 100 px high
		dragHandle(0, -500, 0, 0, 183, 122); // left past the image
		dragHandle(1, -500, 0, 55, 100, 122); // right past left: 100 px wide
		dragHandle(1, 500, 73, 0, 256, 122); // right past the image, top stops at 0
		dragHandle(0, 500, 156, 0, 256, 66); // left past right: 100 px wide
		dragHandle(4, -900, 0, 0, 100, 66); // moved past the top left corner
	}

	@Test
	public void ratioBoxSwitchesToTheScreenRatio() throws Exception {
		openAndPick();
		c.fixedRatioCheckBox.performClick();
		assertEquals(320f / 470f, c.aspectRatio, 1e-6);
		assertEquals((int) (c.cropLeft + (c.cropBottom - c.cropTop) * c.aspectRatio), c.cropRight);
	}

	@Test
	public void cropSavesTheTextureAndPrefs() throws Exception {
		openAndPick();
		crop();
	}

	@Test
	public void croppingAWholeImageOfTheTextureSizeSavesIt() throws Exception {
		open();
		pick(705, 470);
		dragHandle(0, -500, 0, 17, 230, 170);
		dragHandle(1, 500, 0, 0, 256, 170);
		dragHandle(3, 500, 0, 0, 256, 171); // the whole image, already 705x470
		crop();
	}

	void crop() throws Exception {
		c.cropButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, c.progressLayout.getVisibility());
		// The files and prefs are written before the task pads its run to 30 s with sleeps.
		for (int i = 0; i < 1200 && worker.getState() != Thread.State.TIMED_WAITING && worker.isAlive(); i++)
			Thread.sleep(50);
		assertTrue(new File(cache, "texture.pkm").exists());
		assertTrue(prefs.getInt("custom_texture", 0) >= 1);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new FileInputStream(new File(cache, "texture.jpg")), null, size);
		assertEquals(705, prefs.getInt("custom_texture_width", 0));
		assertEquals(470, prefs.getInt("custom_texture_height", 0));
		assertEquals(705, size.outWidth);
		assertEquals(470, size.outHeight);
		// Each interrupt cuts one sleep of the padding short.
		for (int i = 0; i < 1000 && worker.isAlive(); i++) {
			worker.interrupt();
			worker.join(5);
		}
		finishTask();
		assertEquals(View.GONE, c.progressLayout.getVisibility());
		assertTrue(c.pickButton.isEnabled() && c.resetButton.isEnabled());
		assertFalse(c.cropButton.isEnabled());
		assertFalse(c.sourceImage.isRecycled());
	}

	@Test
	public void resetSavesTheDefaultTexture() throws Exception {
		prefs.edit().putInt("custom_texture", 2).commit();
		open();
		c.resetButton.performClick();
		assertEquals(0, prefs.getInt("custom_texture", -1));
		finishTask();
		assertTrue(new File(cache, "texturedefault.jpg").exists());
		assertEquals(2, prefs.getInt("default_texture", 0));
		assertEquals(0, prefs.getInt("custom_texture", -1));
		assertFalse(c.resetButton.isEnabled());
		assertTrue(c.pickButton.isEnabled());
	}

	@Test
	public void resetWithoutStorageShowsTheError() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		prefs.edit().putInt("custom_texture", 2).commit();
		open();
		c.resetButton.performClick();
		finishTask();
		assertFalse(new File(cache, "texturedefault.jpg").exists());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
