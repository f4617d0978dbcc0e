/*
 * Saves a bitmap as a PNG in the public Pictures folder on a background thread, taking the bitmap
 * either directly or decoded from a file path, then posts the outcome to Lua's thread. save
 * returns the written path or null, and report turns that into the flag. A null or undecodable
 * bitmap reports failure without writing anything.
 */
package com.lanveria.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.engine.made.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures into the photo album (Pictures) on a worker thread. Lua then gets the event
 * "saveImageToPhotoAlbumCallBack" with {"flag":1} when saved, {"flag":0} when not.
 */
public class ImageTools {

	private static final String TAG = "ImageTools";

	public static void savePhotoToSDCardAsync(final Bitmap bitmap, final String fileName) {
		// The activity is read on the calling thread, before the worker starts, and then used for
		// the media scan and the Lua post.
		final AppActivity activity = AppActivity.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				report(activity, bitmap == null ? null : save(activity, bitmap, fileName));
			}
		}, TAG).start();
	}

	public static void savePhotoToSDCardAsync(final String srcPath, final String fileName) {
		final AppActivity activity = AppActivity.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
				report(activity, bitmap == null ? null : save(activity, bitmap, fileName));
			}
		}, TAG).start();
	}

	/** The name of the file at path, without its folder and extension. */
	public static String getFileName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// "photo.jpg" gives "photo", "a.b.png" gives "a.b", and ".hidden" stays whole because a
		// dot at index 0 is not taken as an extension.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static String save(AppActivity activity, Bitmap bitmap, String fileName) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// If the folder still can't be made, opening the stream throws and save returns null.
		dir.mkdirs();
		File file = new File(dir, fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A failed compress returns null, and try-with-resources still closes the stream.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
		} catch (IOException e) {
			Log.e(TAG, "save " + file + ": " + e);
			return null;
		}
		// lets the gallery list the new picture
		MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
		return file.getPath();
	}

	private static void report(AppActivity activity, String path) {
		final String result = "{\"flag\":" + (path == null ? 0 : 1) + "}";
		// The Lua event is fired only on Lua's thread, never on this worker.
		activity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager()
						.luaCallEvent(HandlerManager.kSaveImageToPhotoAlbumCallBack, result);
			}
		});
	}
}
