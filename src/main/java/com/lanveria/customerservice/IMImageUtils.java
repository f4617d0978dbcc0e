package com.lanveria.customerservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Shrinks an image picked or captured for the chat before it goes to Lua.
 */
public class IMImageUtils {
	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 80;

	/**
	 * Decodes srcPath at a power-of-two reduction that brings its longer side down to about
	 * MAX_SIDE and writes it to dstPath as JPEG; srcPath may equal dstPath. Returns false when the
	 * image cannot be read or written.
	 */
	public static boolean compressImage(String srcPath, String dstPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE)
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null)
			return false;
		try (FileOutputStream out = new FileOutputStream(dstPath)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
