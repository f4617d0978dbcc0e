/*
 * Classifies the active network for Lua as one of four codes and tells whether any network is
 * connected; both read the active network info through one helper.
 */
package com.lanveria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The connected network's type for Lua: 0 mobile, 1 Wi-Fi, 2 ethernet, 3 unknown or none (the
 * numbering of the engine's NetworkInfoImpl).
 */
public class NetworkUtil {

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static int getNetworkType(Context context) {
		NetworkInfo info = activeInfo(context);
		// A network that is present but not connected also gives 3.
		if (info == null || !info.isConnected()) return 3;
		switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
			// The DUN tethering type counts as mobile too.
			case ConnectivityManager.TYPE_MOBILE_DUN:
				return 0;
			case ConnectivityManager.TYPE_WIFI:
				return 1;
			case ConnectivityManager.TYPE_ETHERNET:
				return 2;
			default:
				return 3;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}
}
