/*
 * Stand-in for the ad networks' SDKs (channels topon, tradplus, donews; none can be had here): one
 * plugin per channel, named in assets/godsdk/config.json with params {"channel": name}. Preload
 * loads the params' ad_id (50000; 50800 when there is none); show of a loaded ad puts a placeholder
 * into the slot the game gives (view_id) and reports it shown (50100), a click on it reports 50505;
 * a reward video plays at once: shown (50100), play end (50504), closed (50506); showing an ad_id
 * not loaded fails (50501). Every report echoes the request's params as its message. Special
 * methods: initCustomMap keeps the user attributes the game reports; startADSplashActivity and
 * startADNativeSplashActivity cover the activity with a splash placeholder that a click closes.
 */
package com.lanveria.godsdk.stub;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.AdsType;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.PluginType;
import com.lanveria.godsdk.protocol.AdsPluginProtocol;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class StubAdsPlugin extends StubPlugin implements AdsPluginProtocol {
	private final Set<String> loaded = new HashSet<String>();
	private final Map<String, Object> customMap = new HashMap<String, Object>();

	public StubAdsPlugin() {
		super("channel", "topon", PluginType.ADS);
	}

	public String getAdsChannel() {
		return name;
	}

	public void preloadAds(Activity activity, AdsType type, String params, AdsListener listener) {
		String adId = param(params, "ad_id");
		if (adId.isEmpty()) {
			report(listener, 50800, params, "no ad_id");
			return;
		}
		loaded.add(adId);
		report(listener, 50000, params, "");
	}

	public void showAds(Activity activity, AdsType type, final String params, final AdsListener listener) {
		if (!loaded.contains(param(params, "ad_id"))) {
			report(listener, 50501, params, "ad not loaded");
			return;
		}
		if (type == AdsType.AD_TYPE_REWARD_VIDEO) {
			report(listener, 50100, params, "");
			report(listener, 50504, params, "");
			report(listener, 50506, params, "");
			return;
		}
		View slot = activity.findViewById(Integer.parseInt("0" + param(params, "view_id")));
		if (!(slot instanceof FrameLayout)) {
			report(listener, 50501, params, "no ad slot");
			return;
		}
		TextView ad = new TextView(activity);
		ad.setText(name + " ad");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.BLUE);
		ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				report(listener, 50505, params, "");
			}
		});
		((FrameLayout) slot).removeAllViews();
		((FrameLayout) slot).addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		report(listener, 50100, params, "");
	}

	public Object initCustomMap(Map<String, Object> params, SpecialMethodListener listener) {
		customMap.clear();
		customMap.putAll(params);
		answer(listener, true, params);
		return null;
	}

	public Object startADSplashActivity(Map<String, Object> params, SpecialMethodListener listener) {
		Activity activity = (Activity) params.get("activity");
		if (activity == null) {
			answer(listener, false, params);
			return null;
		}
		TextView splash = new TextView(activity);
		splash.setText(name + " splash ad");
		splash.setTextColor(Color.WHITE);
		splash.setBackgroundColor(Color.DKGRAY);
		splash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ViewGroup) v.getParent()).removeView(v);
			}
		});
		activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		answer(listener, true, params);
		return null;
	}

	public Object startADNativeSplashActivity(Map<String, Object> params, SpecialMethodListener listener) {
		return startADSplashActivity(params, listener);
	}

	private void answer(final SpecialMethodListener listener, final boolean ok, final Map<String, Object> params) {
		final CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(ok ? 30000 : 30100);
		status.setSubStatus(status.getMainStatus());
		GodSDK.runOnMainThread(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (ok) listener.onCallSuccess(status, params);
				else listener.onCallFailed(status, params);
			}
		});
	}

	private static String param(String params, String key) {
		try {
			return new JSONObject(params).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	private void report(final AdsListener listener, int code, String params, final String errMsg) {
		final CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(code);
		status.setSubStatus(code);
		status.setMsg(params);
		GodSDK.runOnMainThread(new Runnable() {
			public void run() {
				if (listener != null) listener.onCallBack(status, errMsg);
			}
		});
	}
}
