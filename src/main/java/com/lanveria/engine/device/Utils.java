package com.lanveria.engine.device;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Image file helpers for the camera and gallery flows.
 */
public class Utils {

	/**
	 * A content: Uri, served by the app's FileProvider, for a file that another app reads or
	 * writes; the platform refuses file: Uris in intents.
	 */
	public static Uri shareUri(Context context, File file) {
		// The authority must equal the FileProvider's authority in the manifest: the package name
		// plus ".fileprovider".
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/**
	 * Lets the app that a crop intent starts read its image and write its output.
	 */
	public static void grantCrop(Intent intent, Uri dstUri) {
		// Uris in intent extras are not covered by grant flags; putting dstUri in the ClipData
		// makes the flags below apply to it.
		intent.setClipData(ClipData.newRawUri("", dstUri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	}

	public static String randomFileName(String suffix) {
		// 32 hex characters once the dashes are removed, followed by the suffix.
		return UUID.randomUUID().toString().replace("-", "") + suffix;
	}

	/**
	 * The image's size shrunk to fit inside width x height, keeping its aspect ratio; an image
	 * that already fits, or a non-positive bound, keeps its own size.
	 */
	public static Point calcScaleSize(String imagePath, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the header, so no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		// An unreadable file gives -1 for both sizes, which skip the scaling and come back
		// unchanged.
		int w = opts.outWidth, h = opts.outHeight;
		if (width > 0 && height > 0 && w > 0 && h > 0 && (w > width || h > height)) {
			// The smaller ratio makes both sides fit, e.g. 4000x3000 into 1000x1000 gives a scale
			// of 0.25 and 1000x750.
			float scale = Math.min((float) width / w, (float) height / h);
			// At least 1 so a very thin image never rounds to 0, which createScaledBitmap rejects.
			w = Math.max(1, Math.round(w * scale));
			h = Math.max(1, Math.round(h * scale));
		}
		return new Point(w, h);
	}

	/**
	 * Writes src, scaled by calcScaleSize, under a new random name in dirPath; returns that name,
	 * or null when the image cannot be read or written.
	 */
	public static String saveBitmap(File src, int width, int height, String dirPath, CompressFormat format, int quality) {
		Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath());
		if (bitmap == null)
			return null;
		Point p = calcScaleSize(src.getAbsolutePath(), width, height);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, p.x, p.y, true);
		// Every format other than PNG is named ".jpg", WEBP included.
		String name = randomFileName(format == CompressFormat.PNG ? ".png" : ".jpg");
		try (FileOutputStream out = new FileOutputStream(new File(dirPath, name))) {
			return scaled.compress(format, quality, out) ? name : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
