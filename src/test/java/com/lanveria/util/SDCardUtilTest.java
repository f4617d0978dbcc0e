/*
 * Checks SDCardUtil's directory helpers inside a JUnit temporary folder. It covers making nested
 * directories and files, clearing a directory's contents while keeping the directory, deleting it,
 * and that each helper answers false for a path that does not exist.
 */
package com.lanveria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SDCardUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createsClearsAndDeletesDirectories() throws Exception {
		String dir = tmp.getRoot() + "/games/hall";
		// Creates games/hall/sub, so any missing parents have to be made as well.
		SDCardUtil.createDirectoryIfNotExist(dir + "/sub");
		SDCardUtil.createFileIfNotExist(dir + "/a.txt");
		SDCardUtil.createFileIfNotExist(dir + "/sub/b.txt");

		// Clearing must also remove the non-empty sub directory, yet keep hall itself, which the
		// next line checks by counting zero entries.
		assertTrue(SDCardUtil.clearDirectory(dir));
		assertEquals(0, new File(dir).list().length);
		assertTrue(SDCardUtil.deleteDirectory(dir));
		assertFalse(new File(dir).exists());
	}

	@Test
	public void refusesWhatIsNotThere() {
		String missing = tmp.getRoot() + "/none";
		assertFalse(SDCardUtil.clearDirectory(missing));
		assertFalse(SDCardUtil.deleteDirectory(missing));
		// deleteFile also answers false for a missing path.
		assertFalse(SDCardUtil.deleteFile(missing));
	}
}
