package com.lanveria.engine.made;

import android.os.Environment;

/**
 * Facts about the device's storage for the engine.
 */
public class SystemInfo {

	public static String getOuterStoragePath() {
		// Gives the path whether or not that storage is mounted.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
