/*
 * Handles the notch on Android P and later through the platform's display cutout. Detection and
 * height both come from the decor view's root window insets, which are null until the view is
 * attached, so before then the window counts as having no notch and a height of 0.
 */
package com.lanveria.notch.type;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.Window;
import android.view.WindowManager;

/**
 * Android P and later: the notch is the window's display cutout.
 */
@TargetApi(Build.VERSION_CODES.P)
public class NotchAndroidP implements NotchInterface {

	@Override
	public void init() {
	}

	private DisplayCutout getCutout(Window window) {
		WindowInsets insets = window.getDecorView().getRootWindowInsets();
		return insets == null ? null : insets.getDisplayCutout();
	}

	@Override
	public boolean isNotch(Window window) {
		return getCutout(window) != null;
	}

	@Override
	public int getNotchHeight(Window window) {
		DisplayCutout cutout = getCutout(window);
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}

	@Override
	public void setNotchEnable(Window window, boolean enable) {
		WindowManager.LayoutParams lp = window.getAttributes();
		// Short edges lets content lay out into the cutout; never keeps it out.
		lp.layoutInDisplayCutoutMode = enable ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
				: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
		// The edited attributes have to be set back on the window to take effect.
		window.setAttributes(lp);
	}
}
