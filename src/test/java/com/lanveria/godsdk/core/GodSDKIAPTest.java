/*
 * Tests Huawei in-app purchase for pmode 892 through the GodSDKIAP facade, with the HMS payment
 * screen faked. payAndAnswer starts a payment, takes the activity that was started for a result,
 * and feeds that result back through ActivityAgent; special runs check-order and consume as
 * special methods. Setup in SDKTestBase resets Iap to answer cancelled, so a test that needs a
 * paid purchase sets that first. The main test follows one order from payment through a first
 * consume that succeeds to a second consume that must fail.
 */
package com.lanveria.godsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.huawei.hms.iap.Iap;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GodSDKIAPTest extends SDKTestBase {
	/**
	 * Holds every key the pay request needs; the missing-key test sends only productId and expects
	 * sub status 20103.
	 */
	private static final String PAY_INFO = "{\"productId\":\"gold100\",\"developerPayload\":\"order-1\",\"currency\":\"CNY\","
			+ "\"sdkChannel\":\"1\",\"productName\":\"100 gold\",\"amount\":\"6.00\",\"serviceCatalog\":\"X6\",\"country\":\"CN\"}";

	/** Pays through the facade and answers the payment screen; returns the pay result's status. */
	private CallbackStatus payAndAnswer(String expected) {
		GodSDKIAP.getInstance().requestPay(activity, "892", PAY_INFO);
		// The pay request must have started an activity for a result, and its request code is what
		// routes the answer back to the purchase.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GodSDKHuaweiConstants.REQ_CODE_BUYWITHPRICE, screen.requestCode);
		// Hands the result to the SDK the way the activity's onActivityResult would, and idle then
		// runs whatever the SDK posted to the main looper.
		ActivityAgent.onActivityResult(activity, screen.requestCode, Activity.RESULT_OK, screen.intent);
		idle();
		// Pay callbacks carry the pmode as their second argument, which the Recorder stores at
		// index 2.
		assertEquals("892", rec.last(expected)[2]);
		return rec.status(expected);
	}

	private Map<String, Object> special(String method, String purchaseData) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("activity", activity);
		// Left out when null, so doCheckOrder runs with only the activity.
		if (purchaseData != null) args.put("inAppPurchaseData", purchaseData);
		GodSDKIAP.getInstance().callSpecialMethod("892", method, args, rec.as(SpecialMethodListener.class));
		idle();
		return args;
	}

	@Test
	public void paidPurchaseIsReportedThenCheckedAndConsumedOnce() {
		Iap.setAnswerPaid(true);
		CallbackStatus paid = payAndAnswer("onPaySuccess");
		String data = (String) paid.getExtras().get("inAppPurchaseData");

		special("doCheckOrder", null);
		// An unconsumed purchase is still owned, so checking the order returns the same purchase
		// data that the payment gave.
		assertEquals(data, rec.status("onCallSuccess").getExtras().get("inAppPurchaseData"));
		special("doConsume", data);
		// A successful consume is reported as 30000 with no extras.
		assertEquals(30000, rec.status("onCallSuccess").getMainStatus());
		assertNull(rec.status("onCallSuccess").getExtras());

		// The same data consumed a second time is expected to fail with 30100, and a check made
		// afterwards finds no purchase left to return.
		special("doConsume", data);
		assertEquals(30100, rec.status("onCallFailed").getMainStatus());
		special("doCheckOrder", null);
		assertNull(rec.status("onCallSuccess").getExtras());
	}

	@Test
	public void payParamsMissingAKeyFailWith20103() {
		GodSDKIAP.getInstance().requestPay(activity, "892", "{\"productId\":\"gold100\"}");
		idle();
		assertEquals(20103, rec.status("onPayFailed").getSubStatus());
	}

	@Test
	public void agreementAndPaymentSignInResultsRetryThePurchase() {
		GodSDKIAP.getInstance().requestPay(activity, "892", PAY_INFO);
		shadowOf(activity).getNextStartedActivityForResult();
		// Results for request code 4005 and for REQ_CODE_LOGIN, each with returnCode 0, must both
		// start the purchase screen again with REQ_CODE_BUYWITHPRICE.
		for (int code : new int[] {4005, GodSDKHuaweiConstants.REQ_CODE_LOGIN}) {
			ActivityAgent.onActivityResult(activity, code, Activity.RESULT_OK, new Intent().putExtra("returnCode", 0));
			assertEquals(GodSDKHuaweiConstants.REQ_CODE_BUYWITHPRICE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		}
	}
}
