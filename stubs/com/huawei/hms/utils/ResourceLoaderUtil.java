/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): remembers the context. */
package com.huawei.hms.utils;

import android.content.Context;

public class ResourceLoaderUtil {
    static Context context;

    public static void setmContext(Context c) {
        context = c;
    }
}
