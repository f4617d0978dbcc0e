package com.lanveria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageToolsTest {

	private static final String EVENT = "saveImageToPhotoAlbumCallBack";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void startGame() {
		Robolectric.buildActivity(AppActivity.class).setup();
		Dict.setString(EVENT, EVENT + "_result", null);
	}

	private static String luaResult() throws InterruptedException {
		for (int i = 0; i < 300 && Dict.getString(EVENT, EVENT + "_result") == null; i++) {
			Thread.sleep(10);
		}
		return Dict.getString(EVENT, EVENT + "_result");
	}

	@Test
	public void aFailedWriteIsReportedAsNotSaved() throws Exception {
		// a folder stands where the picture would go
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png").mkdirs());
		ImageTools.savePhotoToSDCardAsync(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "shot.png");
		assertEquals("{\"flag\":0}", luaResult());
	}
}
