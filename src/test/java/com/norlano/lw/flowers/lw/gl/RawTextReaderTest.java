/*
 * Checks that every raw resource reads through RawTextReader exactly as its file's bytes decoded
 * as UTF-8, once with each value of the boolean flag.
 */
package com.norlano.lw.flowers.lw.gl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norlano.lw.flowers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RawTextReaderTest {

	@Test
	public void everyShaderReadsAsItsFileBothWays() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Field[] raw = R.raw.class.getFields();
		// The number of files in res/raw must equal the number of R.raw fields, so no resource
		// lacks a file and no file is left unchecked.
		assertEquals(new File("res/raw").list().length, raw.length);
		for (Field f : raw) {
			// Each resource name is mapped to res/raw/name.glsl, so a raw file with any other
			// extension fails here.
			String text = new String(Files.readAllBytes(new File("res/raw", f.getName() + ".glsl").toPath()), "UTF-8");
			assertEquals(f.getName(), text, RawTextReader.readRawText(context, f.getInt(null), true));
			assertEquals(f.getName(), text, RawTextReader.readRawText(context, f.getInt(null), false));
		}
	}
}
