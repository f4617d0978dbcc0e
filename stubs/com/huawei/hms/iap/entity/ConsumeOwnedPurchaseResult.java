/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): a consume result. */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
