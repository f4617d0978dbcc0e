/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): entry to game services init and the update check.
 * exitForAntiAddiction() is the stand-in's own: it stands for the player's play time running out,
 * and hands the exit to the callback given at init. */
package com.huawei.hms.jos;

import android.app.Activity;

public class JosApps {
    static AntiAddictionCallback antiAddictionCallback;

    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }

    public static void exitForAntiAddiction() {
        if (antiAddictionCallback != null) antiAddictionCallback.onExit();
    }
}
