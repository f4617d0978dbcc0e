/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): told when the player must stop playing. */
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
