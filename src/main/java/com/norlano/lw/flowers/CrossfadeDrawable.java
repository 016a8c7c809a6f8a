/*
 * Cycles through the layers of a LayerDrawable, holding each one for a pause and then fading the
 * next one in over it. start() records the timing and enters PAUSED. Each draw() advances the
 * state from elapsed uptime, paints the current layer plus the next at the computed alpha, and at
 * the end of a fade moves to the next index and pauses again. Ending with invalidateSelf keeps
 * frames coming.
 */
package com.norlano.lw.flowers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

/**
 * CrossfadeDrawable displays its layers in a sequence,
 * crossfading from one to the next.
 */
public class CrossfadeDrawable extends LayerDrawable implements Drawable.Callback {

	protected Drawable[] drawables;
	protected int currentIndex;
	protected long startTime;
	protected long durationMs;
	protected int alpha = 0;
	protected long pauseMs;

	protected FadeState state;

	public CrossfadeDrawable(Drawable[] layers) {
		super(layers);
		drawables = layers;
	}

	protected int startAlpha;
	protected int endAlpha;

	/**
	 * Starts the sequence with a pause before the first fade.
	 */
	public void start(int durationMs, int pauseMs) {
		this.startAlpha = 0;
		this.endAlpha = 255;
		this.durationMs = durationMs;
		this.pauseMs = pauseMs;

		this.startTime = SystemClock.uptimeMillis();
		this.state = FadeState.PAUSED;
		currentIndex = 0;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		boolean done = true;

		// start() must run before the first draw, because a switch on a still-null state would
		// throw.
		switch (state) {
		case STARTING:
		    state = FadeState.RUNNING;
		    done = false;
		    break;
		case PAUSED:
			if (SystemClock.uptimeMillis() - startTime >= pauseMs) {
				// Resetting the clock here makes the fade start when the pause ends.
				startTime = SystemClock.uptimeMillis();
				state = FadeState.RUNNING;
				done = false;
			}
			break;
		default:
		    break;
		}

		if (startTime >= 0) {
		    // Example: with durationMs 1000 and 250 ms elapsed, this gives 0.25, so alpha is
		    // (int)(0.25 * 255) = 63.
		    float normalized = (float)(SystemClock.uptimeMillis() - startTime) / durationMs;
		    done = normalized >= 1.0f;
		    float mul = Math.min(normalized, 1.0f);
		    alpha = (int)(mul * (endAlpha - startAlpha) + startAlpha);
		}

		if (state == FadeState.RUNNING) {
			// Wraps to layer 0 after the last one, so three layers fade 0 to 1, 1 to 2, then 2 to
			// 0.
			int nextIndex = currentIndex + 1 < drawables.length ? currentIndex + 1 : 0;
			Drawable d1 = getDrawable(currentIndex);
			Drawable d2 = getDrawable(nextIndex);
			d1.draw(canvas);
			if (alpha > 0) {
				d2.setAlpha(alpha);
				d2.draw(canvas);
				// Restored because this drawable is drawn plainly once it becomes the current
				// layer.
				d2.setAlpha(0xFF);
			}
			
			if (done) {
				currentIndex = nextIndex;
				startTime = SystemClock.uptimeMillis();
				state = FadeState.PAUSED;
			}
		}
		else
		{
			Drawable d1 = getDrawable(currentIndex);
			d1.draw(canvas);
		}

		invalidateSelf();
	}
}
