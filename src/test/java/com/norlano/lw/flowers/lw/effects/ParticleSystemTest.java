/*
 * Tests ParticleSystem on a small system of 100 quads: how its index buffer joins quads, how
 * elapsed time wraps, and that zero intensity stops both updates and drawing. quads builds that
 * system with an anonymous subclass whose beforeDraw counts into drawn, so a test can tell whether
 * draw went past its early checks. The last test reads each renderer effect's shader sources and
 * checks that they declare every attribute and uniform the effect binds.
 */
package com.norlano.lw.flowers.lw.effects;

import static org.junit.Assert.*;

import android.content.Context;

import com.norlano.lw.flowers.R;
import com.norlano.lw.flowers.lw.FlowersRenderer;
import com.norlano.lw.flowers.lw.gl.RawTextReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {
	final Context context = RuntimeEnvironment.getApplication();
	int drawn;

	/** configure's example: wrapOffset 25.8, recycleCount 7, slotSpacing 0.6, head slot 43. */
	ParticleSystem quads() {
		return new ParticleSystem(context, 100, 2, 4, 1f, 3f, 1f, 10, R.raw.spark_v, R.raw.spark_f,
				new String[] { "a_Position" }, new int[] { 3 }, null) {
			@Override
			void beforeDraw() {
				drawn++;
			}
		};
	}

	@Test
	public void quadsAreStripsJoinedByRepeatedIndices() {
		ParticleSystem ps = quads();
		short[] first = new short[12];
		ps.indexBuffer.duplicate().get(first);
		// Each quad is a 4-vertex strip. Consecutive quads are joined by repeating the last index
		// of one and the first of the next (3, 3, 4, 4), which gives degenerate triangles, so all
		// quads draw in one call.
		assertArrayEquals(new short[] { 0, 1, 2, 3, 3, 4, 4, 5, 6, 7, 7, 8 }, first);
		int max = 0;
		for (int i = 0; i < ps.drawIndexCount; i++)
			max = Math.max(max, ps.indexData[i]);
		// 100 particles of 4 vertices each make 400 vertices, so the highest index drawn is 399.
		assertEquals(399, max);
	}

	@Test
	public void elapsedWrapsAtWrapOffset() {
		ParticleSystem ps = quads();
		ps.update(25f);
		assertEquals(25f, ps.elapsed, 0f);
		// The recycled slots end just before the head slot: 43 - 7 = 36.
		int wait = 72 * 4 * 9 + 4; // slot 36, first of those recycled at the wrap
		float before = ps.vertexData[wait];
		ps.update(1f);
		// 25 + 1 = 26 passes the wrapOffset of 25.8, so elapsed restarts at 26 - 25.8 = 0.2.
		assertEquals(26f - 25.8f, ps.elapsed, 1e-4f);
		assertEquals(36, ps.headIndex);
		// A value that waits in a recycled slot is shifted back by the same 25.8, so it stays in
		// step with the wrapped clock, and the shifted value reaches vertexBuffer.
		assertEquals(before - 25.8f, ps.vertexBuffer.get(wait), 1e-4f);
	}

	@Test
	public void zeroIntensityStopsEmittingAndDrawing() {
		ParticleSystem ps = quads();
		ps.draw(new float[16]);
		// At full intensity, draw reaches beforeDraw once.
		assertEquals(1, drawn);
		ps.setIntensity(0f);
		ps.update(1f);
		float[] data = ps.vertexData.clone();
		int tail = ps.tailIndex;
		// The 30-second step goes past the wrap point, yet neither the data nor the tail changes,
		// so zero intensity also skips the wrap shift.
		ps.update(30f);
		ps.draw(new float[16]);
		assertEquals(1, drawn);
		assertEquals(tail, ps.tailIndex);
		assertArrayEquals(data, ps.vertexData, 0f);
	}

	@Test
	public void shadersDeclareTheNamesTheEffectsBind() {
		FlowersRenderer renderer = new FlowersRenderer(context);
		renderer.onSurfaceCreated(null, null);
		for (String effect : new String[] { "background", "sunRays", "dust", "flowers" }) {
			Object d = ReflectionHelpers.getField(renderer, effect);
			String glsl = RawTextReader.readRawText(context, (int) ReflectionHelpers.getField(d, "vertexShaderRes"), true)
					+ RawTextReader.readRawText(context, (int) ReflectionHelpers.getField(d, "fragShaderRes"), true);
			String[] attribs = ReflectionHelpers.getField(d, "attribNames");
			for (int i = 0; i < attribs.length; i++) {
				// Only ParticleSystem knows its attribute sizes. Other effects get size 0, and
				// then any type word is accepted.
				int size = d instanceof ParticleSystem ? ((ParticleSystem) d).attribSizes[i] : 0;
				// Size 1 must be declared as float and size n as vecn; for example, 3 gives vec3.
				String type = size == 0 ? "\\w+" : size == 1 ? "float" : "vec" + size;
				// (?s) lets .* cross line breaks, and \b keeps the match from starting inside a
				// longer word.
				assertTrue(effect + " " + attribs[i], glsl.matches("(?s).*\\battribute " + type + " " + attribs[i] + ";.*"));
			}
			for (String u : (String[]) ReflectionHelpers.getField(d, "uniformNames"))
				assertTrue(effect + " " + u, glsl.matches("(?s).*\\buniform \\w+ " + u + ";.*"));
		}
	}
}
