/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): a purchase request; toString() gives it as JSON. */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseIntentWithPriceReq {
    private final JSONObject json = new JSONObject();

    private void set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public void setCurrency(String v) { set("currency", v); }

    public void setDeveloperPayload(String v) { set("developerPayload", v); }

    public void setSdkChannel(String v) { set("sdkChannel", v); }

    public void setProductName(String v) { set("productName", v); }

    public void setAmount(String v) { set("amount", v); }

    public void setProductId(String v) { set("productId", v); }

    public void setServiceCatalog(String v) { set("serviceCatalog", v); }

    public void setCountry(String v) { set("country", v); }

    public void setPriceType(int v) { set("priceType", v); }

    @Override
    public String toString() {
        return json.toString();
    }
}
