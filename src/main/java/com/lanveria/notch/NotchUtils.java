/*
 * Handles the display cutout (notch) for a window through one lazily created instance. On first
 * use, that instance picks a NotchInterface implementation by API level. getNotchHeight and
 * setNotchEnable both check the notchSwitch flag and the implementation's isNotch, and
 * setNotchEnable also always hides the system UI. The switch is read when setNotchEnable is
 * called, so setNotchSwitch must come first to take effect.
 */
package com.lanveria.notch;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.lanveria.notch.log.LogUtils;
import com.lanveria.notch.type.NotchAndroidO;
import com.lanveria.notch.type.NotchAndroidP;
import com.lanveria.notch.type.NotchDefault;
import com.lanveria.notch.type.NotchInterface;

public class NotchUtils {

	private static NotchUtils instance;

	private NotchInterface notch;

	/**
	 * On by default. When it is off, getNotchHeight returns 0 and setNotchEnable always passes
	 * false.
	 */
	private boolean notchSwitch = true;

	private NotchUtils() {
	}

	/**
	 * The first call also runs init, so notch is set before any other method uses it.
	 */
	public static NotchUtils getInstance() {
		if (instance == null) {
			instance = new NotchUtils();
			instance.init();
		}
		return instance;
	}

	public int getNotchHeight(Window window) {
		LogUtils.d("NotchUtils.getNotchHeight");
		// 如果没有打开开关或者刘海区不存在 返回0
		if (!getNotchSwitch() || !notch.isNotch(window))
			return 0;
		return notch.getNotchHeight(window);
	}

	public boolean getNotchSwitch() {
		return notchSwitch;
	}

	/**
	 * 隐藏system ui
	 * 透明状态栏，允许内容在状态栏下方延伸，状态栏的边框与内容边框重叠 并且系统ui的状态为fullscreen状态
	 */
	public void hideSystemUi(Window window) {
		LogUtils.d("hideSystemUi");
		// From KITKAT on, IMMERSIVE_STICKY is added so swiped-in bars hide again by themselves.
		// Lower levels use LOW_PROFILE instead.
		int visibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
		// kitkat
		View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN :
		// < kitkat
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
		window.getDecorView().setSystemUiVisibility(visibility);
	}

	public void init() {
		LogUtils.d("NotchUtils.init");
		// Checks the newest level first: API 28 gets NotchAndroidP, 26 or 27 gets NotchAndroidO,
		// and anything lower gets NotchDefault.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			notch = new NotchAndroidP();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notch = new NotchAndroidO();
		} else {
			notch = new NotchDefault();
		}
		notch.init();
	}

	public void setNotchEnable(final Window window, final boolean enable) {
		LogUtils.d("NotchUtils.setNotchEnable " + enable);
		// 如果没有打开开关或者刘海区不存在 无效
		final boolean enableTemp = getNotchSwitch() && enable;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Runs once, on the first insets dispatch after this call, then unregisters itself. It
			// returns the view's default insets handling so the layout is unaffected.
			window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					// 在此位置setNotchEnable才有效
					if (notch.isNotch(window))
						notch.setNotchEnable(window, enableTemp);
					window.getDecorView().setOnApplyWindowInsetsListener(null);
					return v.onApplyWindowInsets(insets);
				}
			});
		} else if (notch.isNotch(window)) {
			notch.setNotchEnable(window, enableTemp);
		}
		// Runs at once on every path, so on P and later it runs before the deferred notch setting.
		hideSystemUi(window);
	}

	public void setNotchSwitch(boolean notchSwitch) {
		this.notchSwitch = notchSwitch;
	}

}
