package com.lanveria.customer.service.utils;

import android.content.Context;

import com.lanveria.customer.service.main.Constant;

/**
 * Whether the site is one of the Hong Kong and Taiwan sites, whose report form asks for a time
 * instead of a player id (chosen in setEnvParams, DEFAULT_KEFU_REPLY_TYPE 1).
 */
public class RegionUtils {

	public static boolean isInRegion(Context context) {
		return Constant.DEFAULT_KEFU_REPLY_TYPE == 1;
	}
}
