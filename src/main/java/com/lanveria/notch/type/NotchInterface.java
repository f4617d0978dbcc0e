/*
 * Declares notch detection, notch height and cutout layout control for a window.
 */
package com.lanveria.notch.type;

import android.view.Window;

public interface NotchInterface {

	void init();

	boolean isNotch(Window window);

	int getNotchHeight(Window window);

	void setNotchEnable(Window window, boolean enable);
}
