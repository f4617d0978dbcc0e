package com.lanveria.customer.service.widget;

import android.content.Context;

/**
 * Badge sizes in dp; BadgeView multiplies them by 1dp in pixels.
 */
public class DisplayUtils {

    public static int getWideBadgeWidth(Context context) {
        return 24;
    }

    public static int getBadgeSize(Context context) {
        return 18;
    }

    public static int getSmallDotSize(Context context) {
        return 8;
    }
}
