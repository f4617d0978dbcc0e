/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): the purchase environment is ready. */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
