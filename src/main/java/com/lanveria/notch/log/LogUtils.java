/*
 * Writes debug messages to Android's log under one fixed tag.
 */
package com.lanveria.notch.log;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "notch";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
