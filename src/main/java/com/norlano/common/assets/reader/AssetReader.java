package com.norlano.common.assets.reader;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the files bundled in the app's assets folder by name.
 */
public class AssetReader {
	private final AssetManager assets;

	public AssetReader(AssetManager assets) {
		this.assets = assets;
	}

	public InputStream open(String name) throws IOException {
		return assets.open(name);
	}
}
