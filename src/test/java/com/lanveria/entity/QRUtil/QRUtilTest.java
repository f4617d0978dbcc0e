package com.lanveria.entity.QRUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanveria.enginedlqp.maindevelop.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QRUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Game game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	@Test
	public void createsACodeWithTheIconThatStillReads() throws Exception {
		File image = new File(tmp.getRoot(), "invite.jpg");
		JSONObject params = new JSONObject().put("imagePath", image.getPath()).put("extParams", "lanveria://room/8812")
				.put("sideLength", 300).put("needIcon", true);
		QRUtil.getInstance().createQR(params.toString());

		Bitmap bmp = null;
		for (int i = 0; i < 300 && bmp == null; i++) {
			Thread.sleep(10);
			bmp = image.length() > 0 ? BitmapFactory.decodeFile(image.getPath()) : null;
		}
		assertNotNull(bmp);
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		// the orange icon sits in the middle
		int centre = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		assertTrue(Color.red(centre) > 200 && Color.green(centre) > 90 && Color.green(centre) < 160 && Color.blue(centre) < 80);
		assertEquals("lanveria://room/8812", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText());
	}
}
