/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): a product query. */
package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Both settings are ignored here; HMS queries the given products of that price type.
 */
public class ProductInfoReq {
    public void setPriceType(int priceType) {
    }

    public void setProductIds(List<String> productIds) {
    }
}
