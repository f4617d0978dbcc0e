package com.lanveria.customer.service.utils;

import android.content.Context;

import com.lanveria.customer.service.main.Constant;

/**
 * Region rules of the forms: abroad, a report names the time of the incident instead of the
 * reported player's id.
 */
public class RegionUtils {

    public static boolean isInRegion(Context context) {
        return Constant.isAbroad;
    }
}
