package com.lanveria.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.lanveria.engine.made.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;

/**
 * Screenshots of the game: pixels read from the engine's GL framebuffer (on the GL thread),
 * scaled down and saved as PNG files.
 */
public class ScreenShotUtil {

	/** Reads the rectangle (GL origin at the bottom left) from the current GL framebuffer. */
	public static Bitmap saveGLPixels(int x, int y, int w, int h, Bitmap.Config config) {
		// One int per pixel, since glReadPixels writes 4 bytes per pixel.
		int[] rgba = new int[w * h];
		// Must run on the thread where the engine's GL context is current.
		GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(rgba));
		int[] argb = new int[w * h];
		// For example, opaque red (bytes FF 00 00 FF) reads as 0xFF0000FF and becomes 0xFFFF0000.
		// Row 0 of GL is the bottom row of the bitmap.
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int p = rgba[row * w + col];
				// RGBA bytes read as little-endian ints are ABGR: swap red and blue, flip rows.
				argb[(h - 1 - row) * w + col] = (p & 0xff00ff00) | ((p << 16) & 0xff0000) | ((p >> 16) & 0xff);
			}
		}
		return Bitmap.createBitmap(argb, w, h, config);
	}

	/** Scales the bitmap down to fit in maxW x maxH, keeping its aspect ratio. */
	public static Bitmap compress(Bitmap bitmap, int maxW, int maxH) {
		// Scales by the tighter side: 1080x1920 fit into 540x540 gives min(0.5, 0.28125), so about
		// 304x540.
		float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
		// Never scales up. When the bitmap already fits, the same bitmap is returned, not a copy.
		if (scale >= 1f) return bitmap;
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		// Filtering smooths the downscaled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** Saves the bitmap as a PNG named fileName in outer storage; null when it can't be written. */
	public static File saveBitmapAsFile(Bitmap bitmap, String fileName) {
		File file = new File(SystemInfo.getOuterStoragePath(), fileName);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file;
		} catch (Exception e) {
			// This includes an outer storage folder that doesn't exist.
			return null;
		}
	}
}
