/*
 * Tests the GodSDK core after SDKTestBase has initialised it. It covers plugin loading and the
 * init callbacks, login and logout through GodSDKAccount, account special methods, unknown login
 * tags and pmodes, and a plugin class that cannot be loaded. Assertions read the Recorder's newest
 * call of each listener method, so a later callback with the same name hides an earlier one. The
 * expected statuses are 10000 for login success, 10100 for login failure, 10500 for a refused
 * switch and 20100 for payment on an unknown pmode.
 */
package com.lanveria.godsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.huawei.hms.jos.JosApps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class GodSDKTest extends SDKTestBase {

	@Test
	public void initLoadsTheConfiguredPluginsAndReportsSuccessThenTheAntiAddictionExit() {
		// Set during setup; the last test shows that a plugin which cannot be loaded makes this
		// false.
		assertTrue(initResult);
		CallbackStatus status = rec.status("onInitSuccess");
		assertEquals("huawei_hms_cn", status.getExtras().get("loginTag"));
		assertEquals("onSuccess", status.getExtras().get("result"));
		assertTrue(GodSDKAccount.getInstance().getSupportLoginTags().contains("huawei_hms_cn"));
		assertTrue(GodSDKIAP.getInstance().getSupportingPmodes().contains("892"));
		// The channel symbol is expected to equal the login tag of the one configured plugin.
		assertEquals("huawei_hms_cn", GodSDK.getChannelSymbol(activity));

		// After an earlier onInitSuccess, the anti-addiction exit must also be reported, through
		// onInitFailed with main status 0 and result onExit.
		JosApps.exitForAntiAddiction();
		status = rec.status("onInitFailed");
		assertEquals(0, status.getMainStatus());
		assertEquals("onExit", status.getExtras().get("result"));
	}

	@Test
	public void loginByTagGivesThePlayerThenLogoutClearsItAndSwitchIsRefused() {
		GodSDKAccount account = GodSDKAccount.getInstance();
		account.requestLogin(activity, "huawei_hms_cn");
		idle();
		CallbackStatus status = rec.status("onLoginSuccess");
		assertEquals(10000, status.getMainStatus());
		assertEquals("hms-open-0001", status.getExtras().get("openId"));
		assertEquals("HMS Player", account.getLoginExtraInfos(activity, "huawei_hms_cn").get("displayName"));
		assertEquals("hms-open-0001", account.getUserId(activity, "huawei_hms_cn"));

		// Logout and switch are both queued before a single idle; the switch is expected to be
		// refused with 10500 once no player is logged in.
		account.requestLogout(activity);
		account.requestSwitchAccount(activity, "huawei_hms_cn");
		idle();
		assertEquals("huawei_hms_cn", rec.last("onLogoutSuccess")[2]);
		// After logout the user id is the empty string rather than null, while the extra infos
		// become null.
		assertEquals("", account.getUserId(activity, "huawei_hms_cn"));
		assertNull(account.getLoginExtraInfos(activity, "huawei_hms_cn"));
		assertEquals(10500, rec.status("onSwitchAccountFailed").getMainStatus());
	}

	@Test
	public void accountSpecialMethodAnswersItsListenerWithTheMethodName() {
		GodSDKAccount.getInstance().requestLogin(activity, "huawei_hms_cn");
		idle();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("activity", activity);
		args.put("params", "{\"method\":\"getLoginExtraInfos\"}");
		GodSDKAccount.getInstance().callSpecialMethod("getLoginExtraInfos", args, rec.as(SpecialMethodListener.class));
		idle();
		// onCallSuccess gets a result map as its second argument, holding the method name from
		// params next to the player's fields.
		Map<?, ?> result = (Map<?, ?>) rec.last("onCallSuccess")[2];
		assertEquals("getLoginExtraInfos", result.get("method"));
		assertEquals("hms-player-0001", result.get("playerId"));
	}

	@Test
	public void unknownLoginTagFailsAndUnknownPmodeFailsWithThatPmode() {
		GodSDKAccount.getInstance().requestLogin(activity, "nobody");
		// Both requests are queued before one idle, so both of their failures are recorded
		// together.
		GodSDKIAP.getInstance().requestPay(activity, "999", "{}");
		idle();
		// Failure callbacks name the tag or pmode that failed as their second argument.
		assertEquals("nobody", rec.last("onLoginFailed")[2]);
		assertEquals(10100, rec.status("onLoginFailed").getMainStatus());
		assertEquals("999", rec.last("onPayFailed")[2]);
		assertEquals(20100, rec.status("onPayFailed").getMainStatus());
		// A special method on an unknown pmode returns null right away, even with no listener
		// passed.
		assertNull(GodSDKIAP.getInstance().callSpecialMethod("999", "doCheckOrder", new HashMap<String, Object>(), null));
	}

	@Test
	public void aPluginClassThatCannotBeLoadedFailsInitButTheOthersLoad() throws Exception {
		// One class that does not exist and one real plugin, so the test can show that a single
		// bad entry does not stop the others from loading.
		JSONObject config = new JSONObject("{\"plugins\":[{\"class\":\"com.example.NoSuchPlugin\"},"
				+ "{\"class\":\"com.lanveria.godsdk.core.HuaWeiSDK\"}]}");
		assertFalse(GodSDK.getInstance().initSDK(activity, config));
		idle();
		// The failure message must name the class that could not be loaded, while the one good
		// plugin is still kept.
		assertTrue(rec.status("onInitFailed").getMsg().contains("com.example.NoSuchPlugin"));
		assertEquals(1, GodSDK.getInstance().getPlugins().size());
	}
}
