package com.norlano.lw.flowers;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow does not load on SDK 35 (its methods name a
 * class that only SDK 36 has), so this one, named in robolectric.properties, takes its place for
 * the one call the app makes: which live wallpaper is set.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
	static WallpaperInfo current;

	@Implementation
	protected WallpaperInfo getWallpaperInfo() {
		return current;
	}

	@Resetter
	public static void reset() {
		current = null;
	}
}
