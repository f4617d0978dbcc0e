/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): task failure callback. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
