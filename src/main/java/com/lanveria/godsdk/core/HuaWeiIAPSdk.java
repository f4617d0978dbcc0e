/*
 * Implements the IAP plugin protocol on top of Huawei HMS In-App Purchases, turning a JSON payment
 * request into a priced purchase of a consumable product. pay parses and stores the parameters,
 * checkSupportIAPPay confirms the IAP environment, and purchase creates the purchase intent and
 * opens the payment screen. The host must route activity results back through payCallBack, which
 * reports the payment outcome and also retries purchase from the stored fields after a login or
 * agreement screen. doCheckOrder lists owned purchases to recover paid orders, and doConsume
 * consumes one. Every outcome reaches the stored IAPListener or a SpecialMethodListener through
 * the response methods, which post to the main thread.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Base64;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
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
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps the pay listener and the parameters of the latest pay call, so results that
 * arrive later through payCallBack and retries are reported against that shared state.
 */
public class HuaWeiIAPSdk implements IAPPluginProtocol {
    /**
     * Set only by the first pay call that finds it null; later pay calls keep the earlier
     * listener, and every pay success or failure callback goes to it.
     */
    private IAPListener mPayListener;
    /**
     * Filled by doCheckOrder or doConsume when it is null and set back to null after each
     * responseSpecialMethod delivery; the callbacks themselves use the listener passed along, not
     * this field.
     */
    private SpecialMethodListener mSpecialMethodListener;
    /**
     * Identifier returned by getPmode and passed along with every pay success and pay failure
     * callback.
     */
    private String mCurrentPmode = "892";

    /**
     * Parameters of the most recent pay call; payCallBack reuses them to rerun purchase after a
     * login or agreement screen, so they must still hold that call's values when the result
     * arrives.
     */
    String productId = "";
    String developerPayload = "";
    String currency = "";
    String sdkChannel = "";
    String productName = "";
    String amount = "";
    String serviceCatalog = "";
    String country = "";
    /**
     * Set to true when isEnvReady succeeds, just before the purchase starts.
     */
    private boolean isSupportIAPPay = false;

    public HuaWeiIAPSdk() {
    }

    /**
     * 获取当前计费类型的pmode编号 以此值作为发起支付的值
     */
    @Override
    public String getPmode() {
        GodSDK.getInstance().getDebugger().i("HuaWeiIAPSdk getPmode");
        return mCurrentPmode;
    }

    /**
     * 返回是否需要登录  返回登录类型tag
     */
    @Override
    public String isLoginRequired() {
        GodSDK.getInstance().getDebugger().i("HuaWeiIAPSdk getLoginTag");
        // Constant login type tag reported to the caller.
        return "huawei_hms_cn";
    }

    /**
     * 发起支付
     */
    @Override
    public void pay(final Activity activity, String params, IAPListener payListener) {
        GodSDK.getInstance().getDebugger().i("HUAWEIIAP pay params=" + params);

        // Storing the listener before parsing lets even a parse failure below be reported through
        // responsePayfailed.
        if (mPayListener == null) {
            mPayListener = payListener;
        }

        try {
            // getString throws JSONException when any of the eight keys is missing, so all eight
            // are required; values copied into the fields before the missing key stay there.
            JSONObject jsonObject = new JSONObject(params);
            productId = jsonObject.getString("productId");
            developerPayload = jsonObject.getString("developerPayload");
            currency = jsonObject.getString("currency");
            sdkChannel = jsonObject.getString("sdkChannel");
            productName = jsonObject.getString("productName");
            amount = jsonObject.getString("amount");
            serviceCatalog = jsonObject.getString("serviceCatalog");
            country = jsonObject.getString("country");

        } catch (JSONException e) {
            e.printStackTrace();
            // Example: params without "country" ends here with main status 20100, sub status 20103
            // and the message prefixed by "pay failed:".
            responsePayfailed(20103, "支付参数不合法，请检查支付参数字段", null);
            return;
        }
        // An empty productId or developerPayload only logs an error; the pay listener is not
        // called.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(developerPayload)) {
            GodSDK.getInstance().getDebugger().e("productId or developerPayload 不能为空");
            return;
        }
        // The parsed values are passed explicitly here, and the same values also remain in the
        // fields for a later retry from payCallBack.
        checkSupportIAPPay(activity, productId, developerPayload, currency, sdkChannel,
                productName, amount, serviceCatalog, country);
    }

    private void checkSupportIAPPay(final Activity activity, final String productId,
                                    final String developerPayload, final String currency,
                                    final String sdkChannel, final String productName,
                                    final String amount, final String serviceCatalog,
                                    final String country) {
        // isEnvReady is asynchronous; the purchase starts only from its success callback, and its
        // failure codes cover a user who is not logged in and an unsupported account region.
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                isSupportIAPPay = true;
                purchase(activity,  productId, developerPayload, currency,
                        sdkChannel, productName, amount, serviceCatalog, country);
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only IapApiException failures are examined, and only codes 60050 and 60054 lead
                // to any action; any other failure ends without a callback.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // 60050: user not logged in
                    if (status.getStatusCode() == 60050) {
                        GodSDK.getInstance().getDebugger().e("当前用户未登录");
                        // Display a login screen.
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, GodSDKHuaweiConstants.REQ_CODE_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    } else if (status.getStatusCode() == 60054) {
                        // 60054: account area not supported
                        GodSDK.getInstance().getDebugger().e("当前地区不支持HMS支付");
                        responsePayfailed(20100, "当前地区不支持HMS支付", null);
                    }
                }
            }
        });
    }

    /**
     * Queries details of consumable products by ID; both callbacks read the product list or the
     * status code without passing it on to any listener.
     */
    private void getProductInfo(final Activity activity, List<String> productIdList) {
        // To load information about in-app purchases.
        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0: consumable
        req.setPriceType(0);
        req.setProductIds(productIdList);

        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // Obtain the commodity information.
                result.getProductInfoList();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatusCode();
                }
            }
        });

    }

    /**
     * Builds a priced purchase request whose amount, currency, product name, service catalog,
     * country and SDK channel all come from the caller, with priceType 0 for a consumable.
     */
    private void purchase(final Activity activity, final String productId,
                          final String developerPayload, final String currency,
                          final String sdkChannel, final String productName,
                          final String amount, final String serviceCatalog,
                          final String country) {
        // priceType：0：consumable; productId：ID of the product to be paid
        PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();

        req.setCurrency(currency);
        req.setDeveloperPayload(developerPayload);
        req.setPriceType(0);
        req.setSdkChannel(sdkChannel);
        req.setProductName(productName);
        req.setAmount(amount);
        req.setProductId(productId);
        req.setServiceCatalog(serviceCatalog);
        req.setCountry(country);
        // createPurchaseIntentWithPrice is asynchronous; the listeners below run when the HMS task
        // completes.
        Task<PurchaseIntentResult> task =
                Iap.getIapClient(activity).createPurchaseIntentWithPrice(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                result.getPaymentData();
                result.getPaymentSignature();

                Status status = result.getStatus();
                // The payment screen opens only when the status carries a resolution; a failed
                // launch is ignored, and the payment result is delivered to payCallBack under
                // REQ_CODE_BUYWITHPRICE.
                if (status.hasResolution()) {
                    try {
                        // Open the payment screen; the result arrives in payCallBack.
                        status.startResolutionForResult(activity,
                                GodSDKHuaweiConstants.REQ_CODE_BUYWITHPRICE);
                    } catch (IntentSender.SendIntentException exp) {
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    // Codes other than 60050, 60051 and 60055, and failures that are not
                    // IapApiException, end without any callback to the pay listener.
                    switch (returnCode) {
                        case 60050: {
                            // Start the activity for users to log in to their HUAWEI IDs.
                            GodSDK.getInstance().getDebugger().i("支付时用户未登录华为账号，进行登录账号操作");
                            startHuaWeiResolutionForResult(activity, apiException.getStatus(), GodSDKHuaweiConstants.REQ_CODE_LOGIN);
                            break;
                        }
                        // doCheckOrder with specialCalled false and no listener reports each
                        // owned, purchased entry as a pay failure with sub status 60051 that
                        // carries its purchase data and signature.
                        case 60051: {
                            GodSDK.getInstance().getDebugger().i("支付失败，ORDER_PRODUCT_OWNED: 60051");
                            // ORDER_PRODUCT_OWNED: Item purchased.
                            // Look up the owned purchases so the undelivered order can be reissued.
                            doCheckOrder(activity, false, null);
                            break;
                        }
                        case 60055: {
                            GodSDK.getInstance().getDebugger().i("支付时用户未同意支付协议，跳转到支付协议界面");
                            // 4005 is the request code used for the agreement screen; payCallBack
                            // treats it like REQ_CODE_LOGIN and retries the purchase when the
                            // response code is 0.
                            startHuaWeiResolutionForResult(activity, apiException.getStatus(), 4005);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Opens the screen attached to an HMS status when it has one; a null status, a status without
     * resolution or a failed launch is only logged.
     */
    public static void startHuaWeiResolutionForResult(Activity activity, Status status, int reqCode) {
        if (status == null) {
            GodSDK.getInstance().getDebugger().e("startHuaWeiResolutionForResult, status is null");
            return;
        }
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, reqCode);
            } catch (IntentSender.SendIntentException exp) {
                GodSDK.getInstance().getDebugger().e("startHuaWeiResolutionForResult: " + exp.getMessage());
            }
        } else {
            GodSDK.getInstance().getDebugger().e("startHuaWeiResolutionForResult intent is null");
        }
    }


    /**
     * Verifies a Base64 SHA256withRSA signature over the UTF-8 bytes of content, using a Base64
     * X.509-encoded RSA public key; returns true only when the signature matches.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        // content：The signed purchase data.
        // sign：Signature of the purchase data.
        // publicKey：Public key used by developers to verify the signature.
        if (sign == null) {
            return false;
        }
        if (publicKey == null) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Flag 0 is Base64.DEFAULT, used for both the key and the signature.
            byte[] encodedKey = Base64.decode(publicKey, 0);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance("SHA256WithRSA");

            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));

            byte[] bsign = Base64.decode(sign, 0);
            return signature.verify(bsign);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This must be fed the activity results for the request codes used above. Any other request
     * code is ignored here.
     */
    public void payCallBack(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == GodSDKHuaweiConstants.REQ_CODE_BUYWITHPRICE) {
            // A null result intent ends the payment flow with only a log entry and no callback.
            if (data == null) {
                GodSDK.getInstance().getDebugger().e("payCallBack onActivityResultdata is null");
                return;
            }
            // parsePurchaseResultInfoFromIntent：Verify the payment result.
            PurchaseResultInfo purchaseResultInfo =
                    Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            // Return code 0 hands the raw purchase JSON and its signature to the game as a success
            // with sub status 0; checking the signature and delivering the item is left to the
            // caller.
            switch (purchaseResultInfo.getReturnCode()) {
                case 0:
                    // Obtain the payment result InAppPurchaseData.
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    // Obtain the InAppPurchaseData signature.
                    String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
                    GodSDK.getInstance().getDebugger().d("支付成功，返回结果给业务进行校验发货");
                    Map<String, Object> map = new HashMap<>();
                    map.put("inAppPurchaseData", inAppPurchaseData);
                    map.put("inAppDataSignature", inAppPurchaseDataSignature);
                    responsePaySucceed(0, map);
                    break;
                // -1 and 60051 both run the owned-purchase lookup, so a paid order is reported
                // through the pay listener as a failure with sub status 60051 and its data in the
                // extras.
                case -1:
                    GodSDK.getInstance().getDebugger().d("支付失败，ORDER_STATE_FAILED: -1");
                    // ORDER_STATE_FAILED: -1, this status code is only returned in the callback.
                    // Check whether the order status can be obtained.
                    GodSDK.getInstance().getDebugger().d("支付失败，ORDER_PRODUCT_OWNED: 60051");
                    doCheckOrder(activity, false, null);
                    break;
                // Reported as main status 20100 with sub status 60000.
                case 60000:
                    // The user closed the payment page.
                    responsePayfailed(60000, "用户取消", null);
                    break;
                case 60051:
                    GodSDK.getInstance().getDebugger().d("支付失败，ORDER_PRODUCT_OWNED: 60051");
                    // ORDER_PRODUCT_OWNED: Item purchased.
                    // Look up the owned purchases so the undelivered order can be reissued.
                    doCheckOrder(activity, false, null);
                    break;
                // Any other return code produces no callback.
                default:
                    break;
            }
        } else if (requestCode == 4005 || requestCode == GodSDKHuaweiConstants.REQ_CODE_LOGIN) {
            // After login or agreement, retry the purchase with the saved parameters.
            if (IapClientHelper.parseRespCodeFromIntent(data) == 0) {
                // A response code of 0 means the login or agreement step succeeded; any other code
                // ends the pay flow with no callback.
                GodSDK.getInstance().getDebugger().i("用户重新登录或授权支付协议成功，继续进行购买操作");
                purchase(activity, productId, developerPayload, currency,
                        sdkChannel, productName, amount, serviceCatalog, country);
            }
        }
    }

    /**
     * Consumes the purchase identified by the token inside the given purchase JSON; success
     * reports 30000 and an HMS failure reports 30100 with the status and code to listener.
     */
    private void consumePurchase(Activity activity, String data,
                                  SpecialMethodListener listener) {

        String purchaseToken = "";
        // If the JSON does not parse, the token stays empty and the empty token is still sent to
        // consumeOwnedPurchase.
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(data);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        } catch (JSONException e) {
        }

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // Set the purchase token obtained from InAppPurchaseData in the JSON string returned upon a successful payment.
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                GodSDK.getInstance().getDebugger().i("消耗商品成功");
                responseSpecialMethod(30000, "消耗商品成功", null, listener);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures that are not IapApiException produce no callback, so listener then
                // hears nothing.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    GodSDK.getInstance().getDebugger().i("消耗商品失败， status： " + status + " ;returnCode: " + returnCode);
                    responseSpecialMethod(30100, "消耗商品失败,status： " + status + " ;returnCode: " + returnCode, null, listener);
                }
            }
        });

    }
    /**
     * Performs the same consumption as the overload above but only logs the outcome, with no
     * listener.
     */
    private void consumePurchase(Activity activity, String data){

        GodSDK.getInstance().getDebugger().i("consumePurchase");

        String purchaseToken = "";
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(data);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        } catch (JSONException e) {
        }

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // Set the purchase token obtained from InAppPurchaseData in the JSON string returned upon a successful payment.
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                GodSDK.getInstance().getDebugger().i("消耗商品成功");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    GodSDK.getInstance().getDebugger().i("消耗商品失败， status： " + status + " ;returnCode: " + returnCode);
                }
            }
        });
    }

    /**
     * The map must hold the Activity under "activity"; specialCalled is true, so recovered orders
     * are delivered to listener as success callbacks instead of pay failures.
     */
    public void doCheckOrder(Map<String, Object> map, SpecialMethodListener listener) {
        if (mSpecialMethodListener == null) {
            mSpecialMethodListener = listener;
        }
        GodSDK.getInstance().getDebugger().i("do specialMethod doCheckOrder..");
        Activity activity = (Activity) map.get("activity");
        doCheckOrder(activity, true, listener);
    }

    /**
     * Lists owned consumable purchases; specialCalled chooses whether recovered orders go to
     * listener (true) or to the pay listener as failures (false).
     */
    private void doCheckOrder(Activity activity, boolean specialCalled, SpecialMethodListener listener) {
        GodSDK.getInstance().getDebugger().i("doCheckOrder ...");
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // priceType value：
        // 0: consumable
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                GodSDK.getInstance().getDebugger().i("doCheckOrder onSuccess ...");
                // A null result or a null data list is only logged; no listener is called.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    List<String> inAppSignature = result.getInAppSignature();
                    GodSDK.getInstance().getDebugger().i("inAppPurchaseDataList size: " + inAppPurchaseDataList.size());
                    // An empty list is reported as success 30000 with no extras, meaning there is
                    // nothing to reissue.
                    if(inAppPurchaseDataList.size()==0){
                        GodSDK.getInstance().getDebugger().i("不存在需要补单的订单");
                        responseSpecialMethod(30000, "不存在需要补单的订单", null, listener);
                        return;
                    }
                    // Each purchased entry triggers its own callback, so one query may call a
                    // listener several times, and when every entry is in a state other than 0 no
                    // callback is made at all.
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        try {
                            String inAppPurchaseData = inAppPurchaseDataList.get(i);
                            // Signatures are paired with purchase data by index; an exception on
                            // one entry, including a JSON parse error, is printed and the loop
                            // moves on to the next.
                            String inAppDataSignature = inAppSignature.get(i);
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            // purchase state 0: purchased
                            if(inAppPurchaseDataBean.getPurchaseState() != 0){
                                GodSDK.getInstance().getDebugger().i("掉单未支付，无需处理");
                                continue;
                            }
                            inAppPurchaseDataBean.getPurchaseToken();
                            GodSDK.getInstance().getDebugger().i("存在补单");
                            // Both branches put the same data and signature into the extras; for
                            // example specialCalled true gives main and sub status 30000 to
                            // listener, while false gives main 20100, sub 60051 to the pay
                            // listener.
                            if(specialCalled){
                                Map<String, Object> ret = new HashMap<>();
                                ret.put("inAppPurchaseData", inAppPurchaseData);
                                ret.put("inAppDataSignature", inAppDataSignature);
                                GodSDK.getInstance().getDebugger().i("获取补单商品信息成功， 请游戏业务进行补发操作");
                                responseSpecialMethod(30000, "获取补单商品信息成功， 请游戏业务进行补发操作", ret, listener);
                            }else{
                                Map<String, Object> ret = new HashMap<>();
                                ret.put("inAppPurchaseData", inAppPurchaseData);
                                ret.put("inAppDataSignature", inAppDataSignature);
                                GodSDK.getInstance().getDebugger().i("获取补单商品信息成功， 请游戏业务进行补发操作");
                                responsePayfailed(60051, "获取补单商品信息成功， 请游戏业务进行补发操作", ret);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    GodSDK.getInstance().getDebugger().i("result is null");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    // Failures that are not IapApiException are neither logged nor reported.
                    GodSDK.getInstance().getDebugger().e("doCheckOrder onFailure, status: " + status + " ;returnCode: " + returnCode);
                    responseSpecialMethod(30100, "查询补单商品列表失败 status: " + status + " ;returnCode: " + returnCode, null, listener);
                }
            }
        });
    }

    public void responseSpecialMethod(final int statusTag, final String msg,
                                      final Map<String, Object> result, final SpecialMethodListener listener) {
        // The work is posted to the main thread, so the listener runs there and after this method
        // returns, even when called from an HMS callback.
        GodSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(statusTag);
                    status.setSubStatus(statusTag);
                    status.setMsg(msg);
                    if (result != null) {
                        status.setExtras(result);
                    }
                    // 30000 selects onCallSuccess and any other value onCallFailed; the same value
                    // is set as both main and sub status, and extras are set only for a non-null
                    // result.
                    if (statusTag == 30000) {
                        listener.onCallSuccess(status, result);
                    } else {
                        listener.onCallFailed(status, result);
                    }
                }
                // Runs after every response, even when listener is null, so with several entries
                // from one doCheckOrder query the first response already clears the field.
                if (mSpecialMethodListener != null) {
                    mSpecialMethodListener = null;
                }
            }
        });
    }
    /**
     * The map must hold the purchase JSON as a String under "inAppPurchaseData" and the Activity
     * under "activity"; a missing purchase string reports 30100 at once without contacting HMS.
     */
    public void doConsume(Map<String, Object> map,SpecialMethodListener listener){
        GodSDK.getInstance().getDebugger().i("do specialMethod doConsume..");
        if(mSpecialMethodListener == null ){
            mSpecialMethodListener = listener;
        }
        String inAppPurchaseData = (String) map.get("inAppPurchaseData");
        Activity activity = (Activity) map.get("activity");
        if( inAppPurchaseData == null ){
            GodSDK.getInstance().getDebugger().i("do specialMethod consumeSku Fail,the params is error");
            responseSpecialMethod(30100, "do specialMethod consumeSku Fail,the params is error", null, listener);
            return ;
        }
        consumePurchase( activity,inAppPurchaseData,listener);

    }
    /**
     * Main status is always 20000 and code becomes the sub status; if no pay listener has been
     * stored, nothing is reported.
     */
    public void responsePaySucceed(final  int code ,final Map<String, Object> map)
    {
        GodSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mPayListener != null) {
                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(20000);
                    status.setSubStatus(code);
                    status.setMsg("pay success");
                    if (map != null) {
                        status.setExtras(map);
                    }
                    mPayListener.onPaySuccess(status, getPmode());
                }
            }

        });
    }
    /**
     * Example: responsePayfailed(20103, "x", null) gives main status 20100, sub status 20103 and
     * the message "pay failed:x".
     */
    public void responsePayfailed( final int code ,final String msg ,final Map<String, Object> map )
    {
        GodSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (mPayListener != null) {
                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(20100);
                    status.setSubStatus(code);
                    status.setMsg("pay failed:" + msg);
                    if (map != null) {
                        status.setExtras(map);
                    }
                    mPayListener.onPayFailed(status, getPmode());
                }
            }
        });
    }
    /**
     * Writes the stack trace of e and then the trace of each cause in turn, outermost first, into
     * one string that is returned.
     */
    public String printExceptionMsg(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        Throwable ex =  e.getCause();
        while (ex != null){
            ex.printStackTrace(pw);
            ex = ex.getCause();
        }
        pw.close();
        return sw.toString();
    }

}
