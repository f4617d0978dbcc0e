package com.lanveria.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lanveria.app.debug.Log;
import com.lanveria.engine.made.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Screen captures of the game: pixels read from the engine's GL frame buffer, scaled, saved.
 */
public class ScreenShotUtil {

	private static final String TAG = "ScreenShotUtil";

	/** Reads the rectangle from the current GL frame buffer; call it on the GL thread. */
	public static Bitmap saveGLPixels(int x, int y, int w, int h, Bitmap.Config config) {
		IntBuffer buf = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
		int[] rgba = new int[w * h];
		buf.get(rgba);
		int[] argb = new int[w * h];
		// GL rows run bottom-up and its bytes are R,G,B,A: flip the rows, swap R and B
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int p = rgba[row * w + col];
				argb[(h - 1 - row) * w + col] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
			}
		}
		return Bitmap.createBitmap(argb, w, h, config);
	}

	/** Scales the bitmap down, keeping its shape, to fit in maxW x maxH. */
	public static Bitmap compress(Bitmap bmp, int maxW, int maxH) {
		float scale = Math.min((float) maxW / bmp.getWidth(), (float) maxH / bmp.getHeight());
		if (scale >= 1) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
	}

	/** Saves the bitmap as PNG under the outer storage, where share apps can read it. */
	public static File saveBitmapAsFile(Bitmap bmp, String fileName) {
		File file = new File(SystemInfo.getOuterStoragePath(), fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "saveBitmapAsFile " + file + ": " + e);
		}
		return file;
	}
}
