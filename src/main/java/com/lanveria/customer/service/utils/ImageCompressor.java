package com.lanveria.customer.service.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Turns a picked picture (a content URI, Android Q and later) into a compressed file in the
 * picture folder, off the main thread.
 */
public class ImageCompressor {

	public interface ImageCompressCallback {
		/** Runs on a worker thread; the file is null when the picture could not be read. */
		void onCompressed(File file);
	}

	public static void compress(final Context context, final Uri uri, final ImageCompressCallback callback) {
		// Each call starts its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = IMFileHelper.getPictureDir(context);
				// nextId keeps the name unique within the process.
				File copy = new File(dir, "picked_" + HashUtil.nextId());
				File result = new File(copy.getPath() + "_compressd.jpg");
				// The picture is copied to a file first, because compressImage works on paths and
				// reads the source twice.
				try (InputStream in = context.getContentResolver().openInputStream(uri);
					 FileOutputStream out = new FileOutputStream(copy)) {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed copy is not reported on its own. compressImage decides from whatever
				// was written.
				boolean ok = BitmapUtils.compressImage(copy.getAbsolutePath(), result.getAbsolutePath());
				// The copy is deleted whether or not compression worked.
				copy.delete();
				callback.onCompressed(ok ? result : null);
			}
		}).start();
	}
}
