package com.lanveria.notch.type;

import android.content.res.Resources;
import android.view.Window;

/**
 * Android O has no notch API: a notch is known from the vendor's system feature, and its height is
 * the status bar's.
 */
public class NotchAndroidO implements NotchInterface {

	/**
	 * A device counts as notched if it reports any one of these features.
	 */
	private static final String[] NOTCH_FEATURES = {
			"com.oppo.feature.screen.heteromorphism",
			"com.vivo.hardware.notch",
	};

	@Override
	public void init() {
	}

	@Override
	public boolean isNotch(Window window) {
		for (String feature : NOTCH_FEATURES) {
			// The first matching feature ends the check.
			if (window.getContext().getPackageManager().hasSystemFeature(feature))
				return true;
		}
		return false;
	}

	@Override
	public int getNotchHeight(Window window) {
		Resources res = window.getContext().getResources();
		// The notch is taken to be as tall as the status bar. A missing dimen gives id 0, and so a
		// height of 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * There is no cutout mode on O, so there is nothing to switch.
	 */
	@Override
	public void setNotchEnable(Window window, boolean enable) {
	}
}
