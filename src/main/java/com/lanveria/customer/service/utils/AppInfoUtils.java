/*
 * Static getters that read facts about the running app and device on each call, with nothing
 * cached. The app's label and version come from the PackageManager, and the hardware and OS facts
 * come from Build. The display size and the locale's language come from the current resources and
 * default Locale. A root check probes a fixed list of folders for an su file.
 */
package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/**
 * Facts about the app and the device, for the client info.
 */
public class AppInfoUtils {

	public static String getGameName(Context context) {
		// String.valueOf turns the CharSequence label into a String.
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getGameVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/** "width*height" in pixels. */
	public static String getScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// For example, a 1080 by 2340 display gives 1080*2340; the metrics follow the current
		// orientation.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** True when an su binary is found in one of the usual places. */
	public static boolean isJailbroken() {
		// The loop stops at the first folder holding su; exists() answers false for a path that
		// cannot be read.
		for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/bin/"}) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
