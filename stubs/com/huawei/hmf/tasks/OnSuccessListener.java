/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): task success callback. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
