package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks runtime permissions and asks for them.
 */
public class PermissionUtils {

	public static boolean isAndroidQ() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	/**
	 * True when the permission is granted; otherwise, if request is set and the context is an
	 * Activity, asks for it with requestCode.
	 */
	public static boolean checkOrRequestPermission(Context context, String permission, int requestCode, boolean request) {
		if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		if (request && context instanceof Activity) {
			((Activity) context).requestPermissions(new String[]{permission}, requestCode);
		}
		return false;
	}
}
