package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.lanveria.customer.service.okhttp.callback.StringCallback;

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

	/**
	 * Hands "alreadyAgree" to the callback when the permission is granted; otherwise asks for it,
	 * and the activity's permission result repeats the action.
	 */
	public static void requestStoragePermission(Activity activity, String permission, int requestCode, boolean force, StringCallback callback) {
		if (checkOrRequestPermission(activity, permission, requestCode, true)) {
			callback.onResponse("alreadyAgree");
		}
	}

	/** As requestStoragePermission, with the fragment receiving the permission result. */
	public static void requestStoragePermissionForFragment(Activity activity, String permission, int requestCode, Fragment fragment, StringCallback callback) {
		if (checkOrRequestFragmentPermission(activity, fragment, permission, requestCode, true)) {
			callback.onResponse("alreadyAgree");
		}
	}

	/** As checkOrRequestPermission, with the fragment receiving the permission result. */
	public static boolean checkOrRequestFragmentPermission(Activity activity, Fragment fragment, String permission, int requestCode, boolean request) {
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		if (request) {
			fragment.requestPermissions(new String[]{permission}, requestCode);
		}
		return false;
	}
}
