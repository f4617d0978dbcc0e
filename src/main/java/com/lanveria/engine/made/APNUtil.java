/*
 * Checks connectivity two ways: whether the active network is connected, or whether any network
 * the system reports is connected, which can be true when the active one is not. A missing
 * connectivity service counts as no network in both checks.
 */
package com.lanveria.engine.made;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the engine.
 */
public class APNUtil {

	/** Whether the active network is connected. */
	public static boolean isActiveNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No service or no active network gives false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether any network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		// Null entries are skipped; the first connected entry ends the search.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			if (info != null && info.isConnected()) return true;
		}
		return false;
	}
}
