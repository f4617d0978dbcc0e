/*
 * Returns the folders for voice and picture files, creating them on demand, under the app's
 * external files directory of the matching type. It falls back to internal storage when that
 * directory is unavailable.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the chat keeps its voice and picture files.
 */
public class IMFileHelper {

	private static File dir(Context context, String type, String name) {
		File base = context.getExternalFilesDir(type);
		// getExternalFilesDir returns null when shared storage is unavailable, and the folder is
		// then made under getFilesDir().
		File dir = new File(base != null ? base : context.getFilesDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getVoiceDir(Context context) {
		return dir(context, Environment.DIRECTORY_MUSIC, "LanveriaKefuVoice");
	}

	public static File getPictureDir(Context context) {
		return dir(context, Environment.DIRECTORY_PICTURES, "LanveriaKefuImage");
	}

	public static String getPictureWritePath(Context context, String name) {
		return new File(getPictureDir(context), name).getAbsolutePath();
	}

	/** The last path segment of a URL, without its query. */
	public static String getFileNameByUri(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// For example, a/b.jpg?x=1 gives b.jpg; a string without a slash is returned whole,
		// because lastIndexOf gives -1.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
