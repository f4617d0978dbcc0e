package com.lanveria.notch.type;

import android.view.Window;

/**
 * Before Android O there is no notch to detect.
 */
public class NotchDefault implements NotchInterface {

	@Override
	public void init() {
	}

	@Override
	public boolean isNotch(Window window) {
		// Always false, so callers get a height of 0 and an enable that does nothing.
		return false;
	}

	@Override
	public int getNotchHeight(Window window) {
		return 0;
	}

	@Override
	public void setNotchEnable(Window window, boolean enable) {
	}
}
