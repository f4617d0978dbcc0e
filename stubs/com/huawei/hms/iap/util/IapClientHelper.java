/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): reads a resolution screen's return code. */
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? -1 : data.getIntExtra("returnCode", -1);
    }
}
