/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): the app-update check, which finds no update. */
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    /** Update-check status: no newer version. */
    private static final int NO_UPGRADE_INFO = 3;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        callBack.onUpdateInfo(new Intent().putExtra("status", NO_UPGRADE_INFO));
    }

    /**
     * This only logs; HMS shows an update dialog to the user.
     */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean isForce) {
        Log.i("HMS", "update dialog for " + info);
    }
}
