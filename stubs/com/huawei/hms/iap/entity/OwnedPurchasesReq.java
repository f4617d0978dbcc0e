/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): an owned-purchases query. */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    /**
     * The price type is ignored here; HMS returns only purchases of the given price type.
     */
    public void setPriceType(int priceType) {
    }
}
