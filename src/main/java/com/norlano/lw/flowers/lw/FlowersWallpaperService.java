package com.norlano.lw.flowers.lw;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: each engine renders with OpenGL ES 2.0 on its surface through a
 * FlowersRenderer.
 */
public class FlowersWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new FlowersEngine();
	}

	class FlowersEngine extends Engine {
		WallpaperGLSurfaceView glView;
		FlowersRenderer renderer;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			renderer = new FlowersRenderer(FlowersWallpaperService.this);
			glView = new WallpaperGLSurfaceView(FlowersWallpaperService.this);
			glView.setEGLContextClientVersion(2);
			// The colour depth is chosen once, when the engine starts.
			if (renderer.prefs.getBoolean("pref_true_color", false))
				glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			else
				glView.setEGLConfigChooser(5, 6, 5, 0, 16, 0);
			glView.setRenderer(renderer);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				renderer.reloadSettings();
				glView.onResume();
			} else {
				glView.onPause();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			glView.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			glView.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			glView.surfaceDestroyed(holder);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			glView.release();
			super.onDestroy();
		}

		/**
		 * A GLSurfaceView that draws on the engine's surface instead of a window of its own.
		 */
		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			void release() {
				onDetachedFromWindow();
			}
		}
	}
}
