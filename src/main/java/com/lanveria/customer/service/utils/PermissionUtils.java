package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.okhttp.callback.StringCallback;

/**
 * Checks runtime permissions and asks for them.
 */
public class PermissionUtils {

	public static boolean isAndroidQ() {
		// Q is API level 29.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	/**
	 * True when the permission is granted; otherwise, if request is set and the context is an
	 * Activity, asks for it with requestCode.
	 */
	public static boolean checkOrRequestPermission(Context context, String permission, int requestCode, boolean request) {
		// checkSelfPermission and requestPermissions exist from API 23 on.
		if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// A context that isn't an Activity can't ask, so false comes back without a request.
		if (request && context instanceof Activity) {
			((Activity) context).requestPermissions(new String[]{permission}, requestCode);
		}
		return false;
	}

	/** Like checkOrRequestPermission, asking through the fragment so that it gets the result. */
	public static boolean checkOrRequestFragmentPermission(Activity activity, Fragment fragment, String permission, int requestCode, boolean request) {
		// The check uses the activity, while the request's result goes to the fragment's
		// onRequestPermissionsResult.
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		if (request) {
			fragment.requestPermissions(new String[]{permission}, requestCode);
		}
		return false;
	}

	/**
	 * Hands "alreadyAgree" to the callback when the permission is granted; otherwise tells the user
	 * why it is needed and, once they agree, asks for it when request is set and hands over "agree".
	 */
	public static void requestStoragePermission(final Activity activity, final String permission, final int requestCode,
												final boolean request, final StringCallback callback) {
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			callback.onResponse("alreadyAgree");
			return;
		}
		// The cancel button has no listener, so declining hands nothing to the callback.
		DialogUtils.showConfirmDialog(activity, activity.getString(R.string.lanveria_kefu_storage_permission_tip), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (request) {
					activity.requestPermissions(new String[]{permission}, requestCode);
				}
				// "agree" is handed over as soon as the user accepts the tip, whatever the system
				// later answers, and also when request is false.
				callback.onResponse("agree");
			}
		}, null);
	}

	/** Like requestStoragePermission; the caller asks through its fragment after "agree". */
	public static void requestStoragePermissionForFragment(Activity activity, String permission, int requestCode,
														   Fragment fragment, StringCallback callback) {
		// request is false, so the activity never asks. The fragment must ask itself so that it
		// gets the result.
		requestStoragePermission(activity, permission, requestCode, false, callback);
	}
}
