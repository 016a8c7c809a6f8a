/*
 * Stores settings that differ from the app's defaults and copies a custom texture into the app's
 * external cache. It then finds the wallpaper service through the bind intent the system uses,
 * checks its permission and meta data, and creates its engine. Since the GL thread cannot run
 * here, the test calls the FlowersRenderer callbacks itself: surface created, surface changed,
 * then frames. The assertions tie each setting to its effect: true colour to the EGL alpha size,
 * graphics performance to frame pacing, flower size to the flower matrix, and sunrays amount 0 and
 * then 100 to whether the sunrays particles move.
 */
package com.norlano.lw.flowers.lw;

import static org.junit.Assert.*;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import com.norlano.lw.flowers.lw.effects.ParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The wallpaper as the system starts it. Robolectric has no EGL (the engine's GL thread dies on
 * EGLImpl), so the test runs the engine's renderer itself, as that thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

	/**
	 * Copies the whole vertex buffer up to its capacity. duplicate().clear() reads from index 0
	 * without moving the original buffer's position or limit, so the renderer's own reads are not
	 * disturbed.
	 */
	static float[] vertices(ParticleSystem ps) {
		float[] v = new float[ps.vertexBuffer.capacity()];
		ps.vertexBuffer.duplicate().clear().get(v);
		return v;
	}

	/**
	 * Steps one second of simulated clock before each frame, so each onDrawFrame sees a second of
	 * elapsed time without the test waiting in real time.
	 */
	static void frames(FlowersRenderer r, int seconds) {
		for (int i = 0; i < seconds; i++) {
			SystemClock.sleep(1000);
			r.onDrawFrame(null);
		}
	}

	@Test
	public void storedSettingsDriveTheRunningWallpaper() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("com.norlano.lw.flowers", Context.MODE_PRIVATE);
		// Every value differs from the first-run defaults (40, 50, 130, "60", true colour off), so
		// each effect checked below comes from the stored setting.
		prefs.edit().putInt("pref_key_sunrays_amount", 0).putInt("pref_key_dust_amount", 100)
				.putInt("pref_key_flowers_size", 200).putString("pref_key_graphicsperformance", "30")
				.putBoolean("pref_true_color", true).putInt("key_flower_selected_number", 5)
				.putInt("custom_texture", 1).commit();
		// custom_texture is set to 1, and the renderer then loads its background from texture.jpg
		// in this cache folder.
		File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.norlano.lw.flowers/cache");
		cache.mkdirs();
		Files.copy(Paths.get("res/drawable/flower_0.png"), new File(cache, "texture.jpg").toPath());

		Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		// The system binds only to a service guarded by BIND_WALLPAPER that declares wallpaper
		// meta data, so both are checked before the service is built.
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		assertTrue(found.get(0).serviceInfo.metaData.containsKey(WallpaperService.SERVICE_META_DATA));
		WallpaperService service = Robolectric.buildService(
				Class.forName(found.get(0).serviceInfo.name).asSubclass(WallpaperService.class), bind).create().get();

		FlowersWallpaperService.FlowersEngine engine = (FlowersWallpaperService.FlowersEngine) service.onCreateEngine();
		// onCreate takes a null surface holder here, since no surface exists and the renderer is
		// driven by hand below.
		engine.onCreate(null);
		Object chooser = ReflectionHelpers.getField(engine.glView, "mEGLConfigChooser");
		// With true colour on, the engine's config chooser asks for an 8-bit alpha channel. The
		// chooser's fields are read by reflection.
		assertEquals(8, (int) ReflectionHelpers.getField(chooser, "mAlphaSize"));

		FlowersRenderer r = engine.renderer;
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 720, 1280);
		assertEquals(48, r.loadBackground().getWidth());
		r.onDrawFrame(null);
		long start = SystemClock.uptimeMillis();
		r.onDrawFrame(null);
		// Graphics performance "30" paces a frame to 1000 / 30 = 33 ms in integer milliseconds.
		// The simulated clock makes the measured gap exactly that.
		assertEquals(1000 / 30, SystemClock.uptimeMillis() - start);
		// Flower size 200 doubles the x scale of the projection: 200 / 100 = 2.
		assertEquals(2f * r.projection[0], r.flowerMatrix[0], 1e-6f);

		float[] sun = vertices(r.sunRays), dust = vertices(r.dust), flowers = vertices(r.flowers);
		frames(r, 70);
		// After 70 simulated seconds, dust and flowers have moved, but sunrays at amount 0 have
		// stayed exactly as they were.
		assertFalse(Arrays.equals(dust, vertices(r.dust)));
		assertFalse(Arrays.equals(flowers, vertices(r.flowers)));
		assertTrue(Arrays.equals(sun, vertices(r.sunRays)));

		prefs.edit().putInt("pref_key_sunrays_amount", 100).commit();
		// Becoming visible makes the engine read the preferences again, so the new sunrays amount
		// takes effect before the next frame.
		engine.onVisibilityChanged(true);
		r.onDrawFrame(null);
		sun = vertices(r.sunRays);
		frames(r, 70);
		// At amount 100, the sunrays buffer now changes over the same 70 seconds.
		assertFalse(Arrays.equals(sun, vertices(r.sunRays)));
		engine.onDestroy();
	}
}
