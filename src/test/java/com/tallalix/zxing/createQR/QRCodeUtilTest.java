package com.tallalix.zxing.createQR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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
	public void makesADecodableQrImage() throws Exception {
		String path = new File(tmp.getRoot(), "qr.jpg").getPath();
		assertTrue(QRCodeUtil.createQRImage("https://game.example/invite?id=42", 300, 300, null, path));

		Bitmap bmp = BitmapFactory.decodeFile(path);
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)));
		assertEquals("https://game.example/invite?id=42", new QRCodeReader().decode(image).getText());
	}

	@Test
	public void refusesEmptyContent() {
		assertFalse(QRCodeUtil.createQRImage("", 300, 300, null, new File(tmp.getRoot(), "e.jpg").getPath()));
	}
}
