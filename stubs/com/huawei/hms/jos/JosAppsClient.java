/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): game services init, which always succeeds. */
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {
    public Task<Void> init(AppParams params) {
        JosApps.antiAddictionCallback = params.antiAddictionCallback;
        return Task.forResult(null);
    }
}
