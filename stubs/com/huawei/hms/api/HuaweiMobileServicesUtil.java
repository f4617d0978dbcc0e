/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): remembers the application. */
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    static Application application;

    public static void setApplication(Application app) {
        application = app;
    }
}
