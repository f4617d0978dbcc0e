/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): product details (none are configured here). */
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoResult {
    public List<Object> getProductInfoList() {
        return new ArrayList<Object>();
    }
}
