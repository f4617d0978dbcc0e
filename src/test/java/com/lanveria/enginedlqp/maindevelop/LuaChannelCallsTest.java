/*
 * Drives Lua's channel calls through call() and checks what Java hands back. That covers the
 * answers result() finds in Dict, the activities started for pay, share and chat, and the ad and
 * splash views placed in the window. Where a screen is started for a result, the test plays the
 * other app's part by feeding a result code back through the activity shadow. After that, result()
 * waits for Lua's callback. install() runs before each share call, because the share target is
 * resolved through the shadow package manager.
 */
package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.customer.service.activity.NormalChatActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.entity.godsdk.WeChatUtils;
import com.lanveria.entity.godsdk.getui.GeTuiHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Lua's calls into the channel SDK: sign-in, pay, ads, share, push, channel methods, customer service. */
public class LuaChannelCallsTest extends LuaCallTestBase {

	/**
	 * Searches the view tree depth-first for the first TextView whose text equals the given
	 * string. Returns null when none matches, which the ad tests use to prove a view was removed.
	 */
	private TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Installs the share app, signed with the certificate the app checks for WeChat. */
	private void install(String pkg) throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = pkg;
		// The certificate string is read from the private static field by reflection, so the fake
		// package carries the same signature the app compares against. Both the QQ and the WeChat
		// packages get it.
		java.lang.reflect.Field cert = WeChatUtils.class.getDeclaredField("WX_APP_SIGNATURE");
		cert.setAccessible(true);
		app.signatures = new Signature[] {new Signature((String) cert.get(null))};
		shadowOf(game.getPackageManager()).installPackage(app);
		ResolveInfo share = new ResolveInfo();
		share.activityInfo = new ActivityInfo();
		share.activityInfo.packageName = pkg;
		share.activityInfo.name = "ShareActivity";
		// Registers a text/plain ACTION_SEND target in that package so the app's share intent
		// resolves to it.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("text/plain"), share);
	}

	@Test
	public void signInAnswersWithTheTagAndSwitchingAccountGetsThePlainTag() throws Exception {
		// The sign-in call reads its tag from this Dict entry, and the answer echoes it back as
		// LoginTag.
		Dict.setString("ThirdPartyLogin", "LoginTag", "{\"loginTag\":\"huawei_hms_cn\",\"logout\":false}");
		call("requestThirdPartyLogin", null);
		JSONObject login = result("ThirdPartyLoginCallBack");
		assertEquals(1, login.getInt("Flag"));
		assertEquals("huawei_hms_cn", login.getString("LoginTag"));
		call("requestThirdPartySwitchAccount", null);
		JSONObject change = result("ThirdPartySwitchAccountCallBack");
		// Switching account answers Flag 0 where sign-in answered 1, while LoginTag stays the
		// same.
		assertEquals(0, change.getInt("Flag"));
		assertEquals("huawei_hms_cn", change.getString("LoginTag"));
	}

	@Test
	public void payOpensThePaymentScreenAndAnswersUnpaid() throws Exception {
		Dict.setString("lanveria_godsdk", "pay_pmode", "892");
		Dict.setString("lanveria_godsdk", "pay_params", "{\"productId\":\"gold100\",\"developerPayload\":\"order-1\",\"currency\":\"CNY\","
				+ "\"sdkChannel\":\"1\",\"productName\":\"100 gold\",\"amount\":\"6.00\",\"serviceCatalog\":\"X6\",\"country\":\"CN\"}");
		call("requestGodSDKPay", null);
		// Plays the payment screen's part: the started intent is returned as its own result data,
		// with RESULT_OK.
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
		JSONObject pay = result("payResult");
		// Pins the ret and subStatus values Lua receives for this round trip.
		assertEquals("1", pay.getString("ret"));
		assertEquals(60000, pay.getInt("subStatus"));
	}

	@Test
	public void adIsShownInItsSlotHiddenAndRemoved() throws Exception {
		// The tag names the slot that setAdsVisible and removeAds address later.
		call("showADS", "{\"ad_type\":0,\"ad_id\":\"b1\",\"tag\":\"hall\",\"x\":0,\"y\":0,\"w\":320,\"h\":50}");
		TextView ad = find(game.getWindow().getDecorView(), "topon ad");
		assertTrue(ad.isShown());
		assertEquals("hall", result("showADS").getString("tag"));
		call("setAdsVisible", "{\"tag\":\"hall\",\"visible\":false}");
		// setAdsVisible only hides the view; the same view object stays in the tree until
		// removeAds.
		assertTrue(!ad.isShown());
		call("removeAds", "{\"tag\":\"hall\"}");
		// After removeAds the search finds no such view, so the view was taken out of the window.
		assertEquals(null, find(game.getWindow().getDecorView(), "topon ad"));
	}

	@Test
	public void removingARewardVideoLeavesTheBannersInTheirSlots() throws Exception {
		call("showADS", "{\"ad_type\":0,\"ad_id\":\"b1\",\"tag\":\"hall\",\"x\":0,\"y\":0,\"w\":320,\"h\":50}");
		TextView hall = find(game.getWindow().getDecorView(), "topon ad");
		// Shows a second ad tagged reward with isShow false. Removing this tag and then showing a
		// room slot at y 60 must leave the hall view shown.
		call("showADS", "{\"ad_type\":3,\"ad_id\":\"v1\",\"tag\":\"reward\",\"isShow\":false}");
		call("removeAds", "{\"tag\":\"reward\"}");
		call("showADS", "{\"ad_type\":0,\"ad_id\":\"b2\",\"tag\":\"room\",\"x\":0,\"y\":60,\"w\":320,\"h\":50}");
		assertTrue(hall.isShown());
	}

	@Test
	public void qqAndWeixinShareAndOpeningQqAnswerLua() throws Exception {
		install("com.tencent.mobileqq");
		call("qqShareWebPage", "{\"isSendToFriendsCircle\":false,\"title\":\"来玩\",\"desc\":\"d\",\"imageUrl\":\"\",\"targetUrl\":\"http://127.0.0.1:9/\"}");
		ShadowActivity.IntentForResult qq = shadowOf(game).getNextStartedActivityForResult();
		// The share goes to the QQ package registered by install().
		assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
		// RESULT_OK with no data is answered as isSuccess 1 on channel qq.
		shadowOf(game).receiveResult(qq.intent, Activity.RESULT_OK, null);
		JSONObject shared = result(HandlerManager.kShareResultCallBack);
		assertEquals(1, shared.getInt("isSuccess"));
		assertEquals("qq", shared.getString("shareChannel"));

		install("com.tencent.mm");
		call("weixinSendImage", "{\"imagePath\":\"default\",\"isSendToFriendsCircle\":true}");
		ShadowActivity.IntentForResult wx = shadowOf(game).getNextStartedActivityForResult();
		// The intent's EXTRA_TEXT is a JSON string whose imgUrl is the path of a local picture
		// file.
		String picture = new JSONObject(wx.intent.getStringExtra(Intent.EXTRA_TEXT)).getString("imgUrl");
		assertEquals(120, BitmapFactory.decodeFile(picture).getWidth());
		// A cancelled share is answered with isSuccess 0 on channel weixin.
		shadowOf(game).receiveResult(wx.intent, Activity.RESULT_CANCELED, null);
		shared = result(HandlerManager.kShareResultCallBack);
		assertEquals(0, shared.getInt("isSuccess"));
		assertEquals("weixin", shared.getString("shareChannel"));
		call("weixinTakeScreenShotAndSendImage", "{\"width\":8,\"height\":6}");
		wx = shadowOf(game).getNextStartedActivityForResult();
		// The screenshot picture comes out at the requested width of 8 pixels.
		assertEquals(8, BitmapFactory.decodeFile(new JSONObject(wx.intent.getStringExtra(Intent.EXTRA_TEXT)).getString("imgUrl")).getWidth());

		call("openWeiXin", null);
		JSONObject opened = result(HandlerManager.kOpenShareAppCallBack);
		assertEquals("weixin", opened.getString("openShareChannel"));
		// Opening WeChat answers with the channel name and resultCode 0.
		assertEquals(0, opened.getInt("resultCode"));
	}

	@Test
	public void pushIdIsReplayedToLuaAndAChannelMethodShowsTheSplashAd() throws Exception {
		// Hands the broadcasts the game sent while starting to the receivers in its manifest,
		// before Lua asks for the push id.
		deliverBroadcasts();
		call("getGeTuiToken", null);
		JSONObject push = result("getGetuiClientIdForLua");
		assertEquals("getui", push.getString("pushName"));
		// The client id Lua receives is 32 characters long.
		assertEquals(32, push.getString("clientId").length());
		GeTuiHelper.loadLastClientId(game);
		// Reloading the last stored id yields the one Lua got, so the id was also saved.
		assertEquals(push.getString("clientId"), GeTuiHelper.getCurrentClientId());
		JSONObject splash = new JSONObject().put("showAds", true).put("force", true).put("adsChannel", "donews").put("app_id", "a1").put("ad_id", "s1");
		// The JSON is nested three levels deep, with each inner level passed as a string. The
		// channel call carries method notifyLuaDone, whose param holds the splash settings.
		call("callChannelMethod", new JSONObject().put("channelName", "CallAds").put("param",
				new JSONObject().put("method", "notifyLuaDone").put("param", splash.toString()).toString()).toString());
		// The splash view appears in the window once the channel method has run.
		assertTrue(find(game.getWindow().getDecorView(), "donews splash ad").isShown());
	}

	@Test
	public void bothCustomerServiceEntriesOpenTheChat() throws Exception {
		call("enterKeFuSystem", "{\"gameId\":\"10\",\"stationId\":\"42\",\"nickName\":\"阿林\"}");
		// The chat opens at once, and its lanveria_im_infos bundle carries the stationId from the
		// parameter.
		Intent chat = shadowOf(game).getNextStartedActivity();
		assertEquals(NormalChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("42", chat.getBundleExtra("lanveria_im_infos").getString("stationId"));
		call("enterServiceChat", "{\"gameId\":\"10\",\"stationId\":\"43\",\"nickName\":\"阿林\"}");
		// The second entry also answers Lua with isSuccess 1, and it opens the chat with its own
		// stationId.
		assertEquals(1, result(HandlerManager.kCustomerServiceCallBack).getInt("isSuccess"));
		assertEquals("43", shadowOf(game).getNextStartedActivity().getBundleExtra("lanveria_im_infos").getString("stationId"));
	}
}
