package com.lanveria.customer.service.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture paths, sizes and compression.
 */
public class BitmapUtils {

	/** Largest edge of a compressed picture, in pixels. */
	private static final int MAX_EDGE = 1280;

	/** The largest power of two that keeps the decoded picture at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Example: 4000x3000 with 1280x1280 requested gives 2, which decodes to 2000x1500. A value
		// of 4 would give 1000x750, below the request. Both edges must stay at or above their
		// request.
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** Writes src as a JPEG of at most MAX_EDGE pixels a side to dst; false when src can't be read. */
	public static boolean compressImage(String src, String dst) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size. decodeFile returns null but fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		// A size of zero or less means the file is missing or can't be decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		// Capping the request at the picture's own size keeps small pictures at inSampleSize 1.
		options.inSampleSize = calculateInSampleSize(options, Math.min(MAX_EDGE, options.outWidth), Math.min(MAX_EDGE, options.outHeight));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			return false;
		}
		// inSampleSize only halves, so this step finishes the job: 2000x1500 scales by 0.64 to
		// 1280x960. Pictures already within MAX_EDGE keep their size.
		float scale = (float) MAX_EDGE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			// The full-size bitmap is freed at once. Only the scaled one is left for finally.
			bitmap.recycle();
			bitmap = scaled;
		}
		try (FileOutputStream out = new FileOutputStream(dst)) {
			// JPEG quality 80 of 100.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			bitmap.recycle();
		}
	}

	/** The file path of a picked picture: a file URI's path or a content URI's _data column; null if unknown. */
	public static String getImagePath(Context context, Uri uri, int requestCode) {
		if (uri == null) {
			return null;
		}
		// A file URI carries the path itself. Any other URI is asked for its _data column.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Try-with-resources closes the cursor. A null cursor or an empty result gives null.
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File getFileFromUri(Context context, Uri uri) {
		String path = getImagePath(context, uri, 0);
		return path == null ? null : new File(path);
	}

	/** Rotation of a JPEG from its EXIF orientation: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			// Flipped or transposed orientations count as 0, as does a file that can't be read.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
