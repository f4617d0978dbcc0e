package com.lanveria.godsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.FrameLayout;

import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.stub.StubSharePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Ads, share and push reached through the facades, as the game's helpers call them. */
public class StandInPluginsTest extends SDKTestBase {

	@Test
	public void adPreloadThenShowFillsTheGivenSlotAndReportsTheirCodes() {
		FrameLayout slot = new FrameLayout(activity);
		slot.setId(0x1234);
		activity.setContentView(slot);
		GodSDKAds.getInstance().setAdsListener(rec.as(AdsListener.class));
		String params = "{\"ad_id\":\"b1\",\"AdsChannel\":\"tradplus\",\"view_id\":" + 0x1234 + "}";

		GodSDKAds.getInstance().preloadAds(activity, AdsType.AD_TYPE_BANNER, params);
		idle();
		assertEquals(50000, rec.status("onCallBack").getMainStatus());
		assertEquals(params, rec.status("onCallBack").getMsg());
		GodSDKAds.getInstance().showAds(activity, AdsType.AD_TYPE_BANNER, params);
		idle();
		assertEquals(50100, rec.status("onCallBack").getMainStatus());
		slot.getChildAt(0).performClick();
		idle();
		assertEquals(50505, rec.status("onCallBack").getMainStatus());
	}

	@Test
	public void rewardVideoNotPreloadedFailsAndAnUnknownChannelFailsItsPreload() {
		GodSDKAds.getInstance().setAdsListener(rec.as(AdsListener.class));
		GodSDKAds.getInstance().showAds(activity, AdsType.AD_TYPE_REWARD_VIDEO, "{\"ad_id\":\"v9\",\"AdsChannel\":\"donews\"}");
		idle();
		assertEquals(50501, rec.status("onCallBack").getMainStatus());
		GodSDKAds.getInstance().preloadAds(activity, AdsType.AD_TYPE_BANNER, "{\"ad_id\":\"b1\",\"AdsChannel\":\"nobody\"}");
		idle();
		assertEquals(50800, rec.status("onCallBack").getMainStatus());
	}

	@Test
	public void adSpecialMethodsAreFoundByNameOnTheGivenChannel() {
		assertTrue(GodSDKAds.getInstance().isSupportMethod("initCustomMap"));
		assertFalse(GodSDKAds.getInstance().isSupportMethod("noSuchMethod"));
		java.util.Map<String, Object> splash = new java.util.HashMap<String, Object>();
		splash.put("activity", activity);
		splash.put("ad_id", "s1");
		GodSDKAds.getInstance().callSpecialMethod("donews", "startADSplashActivity", splash, rec.as(SpecialMethodListener.class));
		idle();
		assertEquals(30000, rec.status("onCallSuccess").getMainStatus());
	}

	@Test
	public void shareGoesToTheInstalledAppAndReportsItsResult() {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(activity.getPackageManager()).installPackage(qq);
		ResolveInfo shareScreen = new ResolveInfo();
		shareScreen.activityInfo = new ActivityInfo();
		shareScreen.activityInfo.packageName = qq.packageName;
		shareScreen.activityInfo.name = "ShareActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setPackage(qq.packageName).setType("text/plain"), shareScreen);
		java.util.Map<String, Object> args = Collections.<String, Object>singletonMap("activity", activity);
		assertTrue((Boolean) GodSDKShare.getInstance().callSpecialMethod("qq", "isSupportQQ", args, null));
		assertFalse((Boolean) GodSDKShare.getInstance().callSpecialMethod("weixin", "isSupportQQ", args, null));

		GodSDKShare.getInstance().setShareListener(rec.as(ShareListener.class));
		GodSDKShare.getInstance().share(activity, "{\"title\":\"hi\"}", "qq");
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(qq.packageName, sent.intent.getPackage());
		ActivityAgent.onActivityResult(activity, StubSharePlugin.REQUEST_SHARE, Activity.RESULT_OK, null);
		idle();
		assertEquals("qq", rec.last("onComplete")[2]);

		GodSDKShare.getInstance().share(activity, "{\"title\":\"hi\"}", "qq");
		ActivityAgent.onActivityResult(activity, StubSharePlugin.REQUEST_SHARE, Activity.RESULT_CANCELED, null);
		GodSDKShare.getInstance().share(activity, "{\"title\":\"hi\"}", "weixin");
		idle();
		assertEquals("qq", rec.last("onCancel")[2]);
		assertEquals("weixin", rec.last("onError")[2]);
	}

	@Test
	public void turningPushOnBroadcastsTheSameRegistrationIdEachTime() {
		final List<Intent> received = new ArrayList<Intent>();
		activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(GodSDKPush.ACTION_RECEIVE_REGISTRATION_ID), Context.RECEIVER_NOT_EXPORTED);
		GodSDKPush.getInstance().turnOnPush(activity);
		GodSDKPush.getInstance().turnOnPush(activity);
		idle();
		assertEquals(2, received.size());
		assertEquals("getui", received.get(0).getStringExtra("pushName"));
		String id = received.get(0).getStringExtra("registrationId");
		assertEquals(32, id.length());
		assertEquals(id, received.get(1).getStringExtra("registrationId"));
	}
}
