package com.lanveria.util;

import android.content.Context;

/**
 * Converts sizes in dp to pixels for the screen's density.
 */
public class DensityUtil {
	private static final DensityUtil instance = new DensityUtil();

	public static DensityUtil getInstance() {
		return instance;
	}

	public int dip2px(Context context, float dp) {
		// Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which rounds to 28.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
