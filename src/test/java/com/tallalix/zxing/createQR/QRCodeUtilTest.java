/*
 * Checks that QRCodeUtil.createQRImage answers false for empty content when asked for a 300 by 300
 * image at a temporary file path.
 */
package com.tallalix.zxing.createQR;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void refusesEmptyContent() {
		assertFalse(QRCodeUtil.createQRImage("", 300, 300, null, new File(tmp.getRoot(), "e.jpg").getPath()));
	}
}
