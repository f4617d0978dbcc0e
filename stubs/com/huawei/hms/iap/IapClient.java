/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): in-app purchase. The payment screen is the intent
 * started for REQ_CODE_BUYWITHPRICE; the activity result built from it says cancelled (60000)
 * unless Iap.setAnswerPaid(true) was called, and a paid purchase stays owned until consumed. */
package com.huawei.hms.iap;

import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class IapClient {
    static boolean answerPaid = false;
    private static final List<String> ownedData = new ArrayList<String>();
    private static final List<String> ownedSignatures = new ArrayList<String>();

    /**
     * Completes as ready at once, with no check of any kind, whereas the HMS call can fail, for
     * example when no account is signed in.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.forResult(new IsEnvReadyResult());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return Task.forResult(new ProductInfoResult());
    }

    /**
     * Builds the payment intent locally from the request's text instead of asking the payment
     * service, and sign gives only a SHA-256 digest of the data, not a signature from that
     * service.
     */
    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        String data = req.toString();
        Intent paymentScreen = new Intent("com.huawei.hms.iap.PAY").putExtra("request", data);
        return Task.forResult(new PurchaseIntentResult(new Status(0, paymentScreen), data, sign(data)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (!answerPaid) {
            return new PurchaseResultInfo(60000, null, null);
        }
        try {
            JSONObject purchase = new JSONObject(data.getStringExtra("request"));
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseTime", System.currentTimeMillis());
            String json = purchase.toString();
            synchronized (ownedData) {
                ownedData.add(json);
                ownedSignatures.add(sign(json));
            }
            return new PurchaseResultInfo(0, json, sign(json));
        } catch (Exception e) {
            return new PurchaseResultInfo(-1, null, null);
        }
    }

    /**
     * Owned purchases live only in these static lists, so a token is found only among purchases
     * made earlier in this same process.
     */
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (ownedData) {
            for (int i = 0; i < ownedData.size(); i++) {
                try {
                    if (new InAppPurchaseData(ownedData.get(i)).getPurchaseToken().equals(req.getPurchaseToken())) {
                        ownedData.remove(i);
                        ownedSignatures.remove(i);
                        return Task.forResult(new ConsumeOwnedPurchaseResult());
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // 60052: the product is not owned
        return Task.forException(new IapApiException(new Status(60052, null)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (ownedData) {
            return Task.forResult(new OwnedPurchasesResult(new ArrayList<String>(ownedData), new ArrayList<String>(ownedSignatures)));
        }
    }

    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
