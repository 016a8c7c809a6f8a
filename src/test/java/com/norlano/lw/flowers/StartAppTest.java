/*
 * Starts the app the way a launcher does: it resolves the package's single MAIN/LAUNCHER activity
 * and builds an explicit intent from that entry. It then starts MainActivity with that intent,
 * checks that the home layout is visible and has its first slot icon, and draws the decor view
 * into a bitmap. Native graphics mode makes that drawing produce real pixels, which are then
 * written as a PNG.
 */
package com.norlano.lw.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the launcher does and saves the home screen as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void launcherIntentOpensTheHomeScreen() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.norlano.lw.flowers");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// Exactly one launcher entry must exist, so the first one found is the only one.
		assertEquals(1, found.size());
		// Copies the launcher intent and names the resolved component explicitly, as a launcher
		// would.
		Intent start = new Intent(launcher).setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

		Activity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.mainLayout).getVisibility());
		assertNotNull(home.findViewById(R.id.slotIcon1));

		View screen = home.getWindow().getDecorView();
		// The decor view has been laid out by setup, so its width and height give the size of the
		// screenshot.
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		File out = new File("target/home-screen.png");
		FileOutputStream stream = new FileOutputStream(out);
		// PNG is lossless, so the quality of 100 has no effect on the output.
		png.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		// A non-empty file shows that the encoder wrote the image.
		assertTrue(out.length() > 0);
	}
}
