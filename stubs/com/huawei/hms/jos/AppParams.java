/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): game services init parameters. */
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    final AntiAddictionCallback antiAddictionCallback;

    public AppParams(AccountAuthParams params, AntiAddictionCallback callback) {
        this.antiAddictionCallback = callback;
    }
}
