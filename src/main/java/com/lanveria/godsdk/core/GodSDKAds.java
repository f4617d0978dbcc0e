/*
 * A singleton registry of ad plugins keyed by their ad channel. Each preload or show request
 * parses the params JSON to find its plugin, which then gets the type, the raw params and the
 * current AdsListener. A request with no matching plugin is answered on the main thread with a
 * status whose message holds the original params.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AdsPluginProtocol;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ads through the ad plugins, each reached by its channel: "AdsChannel" in the request params.
 */
public class GodSDKAds {
	private static GodSDKAds instance;
	private final Map<String, AdsPluginProtocol> plugins = new LinkedHashMap<String, AdsPluginProtocol>();
	private AdsListener adsListener;

	public static synchronized GodSDKAds getInstance() {
		if (instance == null) {
			instance = new GodSDKAds();
		}
		return instance;
	}

	void addPlugin(AdsPluginProtocol plugin) {
		plugins.put(plugin.getAdsChannel(), plugin);
	}

	public void setAdsListener(AdsListener listener) {
		adsListener = listener;
	}

	public void setDebugMode(boolean debug) {
		GodSDK.getInstance().setDebugMode(debug);
	}

	public void preloadAds(Activity activity, AdsType type, String params) {
		AdsPluginProtocol plugin = pluginFor(params);
		if (plugin == null) {
			// Preload and show fail with different main statuses, 50800 and -2, and the sub status
			// stays 0 in both cases.
			fail(50800, params);
			return;
		}
		plugin.preloadAds(activity, type, params, adsListener);
	}

	public void showAds(Activity activity, AdsType type, String params) {
		AdsPluginProtocol plugin = pluginFor(params);
		if (plugin == null) {
			fail(-2, params);
			return;
		}
		plugin.showAds(activity, type, params, adsListener);
	}

	private AdsPluginProtocol pluginFor(String params) {
		try {
			// A missing AdsChannel falls back to "topon". Params that aren't JSON object text
			// throw and give null, so they take the failure path: for example, "{}" looks up
			// "topon" and "x" fails.
			return plugins.get(new JSONObject(params).optString("AdsChannel", "topon"));
		} catch (Exception e) {
			return null;
		}
	}

	private void fail(int mainStatus, final String params) {
		final CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(mainStatus);
		status.setMsg(params);
		GodSDK.runOnMainThread(new Runnable() {
			public void run() {
				// The second argument is a fixed text; the caller's params travel in
				// status.getMsg().
				if (adsListener != null) adsListener.onCallBack(status, "no ad channel for these params");
			}
		});
	}

	/** True when some ad plugin has this special method. */
	public boolean isSupportMethod(String methodName) {
		// Checks every channel, so a true result doesn't say which channel callSpecialMethod has
		// to be given.
		for (AdsPluginProtocol plugin : plugins.values()) {
			if (GodSDK.specialMethod(plugin, methodName) != null) return true;
		}
		return false;
	}

	public Object callSpecialMethod(String adsChannel, String methodName, Map<String, Object> params, SpecialMethodListener listener) {
		return GodSDK.callSpecialMethod(plugins.get(adsChannel), methodName, params, listener);
	}
}
