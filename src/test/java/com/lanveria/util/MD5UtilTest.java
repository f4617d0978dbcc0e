package com.lanveria.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MD5UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void hashesTheFile() throws Exception {
		File f = tmp.newFile("game.apk");
		Files.write(f.toPath(), "The quick brown fox jumps over the lazy dog".getBytes("US-ASCII"));
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", MD5Util.getFileMD5String(f));
	}

	@Test(expected = java.io.FileNotFoundException.class)
	public void missingFileThrows() throws Exception {
		MD5Util.getFileMD5String(new File(tmp.getRoot(), "none.apk"));
	}
}
