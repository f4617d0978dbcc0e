package com.lanveria.util;

import android.content.Context;

public class DensityUtil {

	private static final DensityUtil INSTANCE = new DensityUtil();

	public static DensityUtil getInstance() {
		return INSTANCE;
	}

	public int dip2px(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
