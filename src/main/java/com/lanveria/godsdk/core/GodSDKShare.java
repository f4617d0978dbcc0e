/*
 * A singleton registry of share plugins keyed by channel. share hands the content to the plugin
 * for the channel. An unknown channel gets onError on the main thread, with main status -1 and
 * code -1.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.SharePluginProtocol;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sharing through the share plugins, each reached by its channel.
 */
public class GodSDKShare {
	private static GodSDKShare instance;
	private final Map<String, SharePluginProtocol> plugins = new LinkedHashMap<String, SharePluginProtocol>();
	private ShareListener shareListener;

	public static synchronized GodSDKShare getInstance() {
		if (instance == null) {
			instance = new GodSDKShare();
		}
		return instance;
	}

	void addPlugin(SharePluginProtocol plugin) {
		plugins.put(plugin.getShareChannel(), plugin);
	}

	public void setShareListener(ShareListener listener) {
		shareListener = listener;
	}

	public void setDebugMode(boolean debug) {
		GodSDK.getInstance().setDebugMode(debug);
	}

	public void share(Activity activity, String content, final String channel) {
		SharePluginProtocol plugin = plugins.get(channel);
		// The listener is copied before the check, so both the plugin and a queued failure use the
		// one set at call time, even if setShareListener runs in between.
		final ShareListener listener = shareListener;
		if (plugin == null) {
			final CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(-1);
			status.setMsg("unsupported share channel: " + channel);
			GodSDK.runOnMainThread(new Runnable() {
				public void run() {
					if (listener != null) listener.onError(status, channel, -1);
				}
			});
			return;
		}
		plugin.share(activity, content, listener);
	}

	public Object callSpecialMethod(String channel, String methodName, Map<String, Object> params, SpecialMethodListener listener) {
		// An unknown channel gives a null plugin, which callSpecialMethod logs and answers with
		// null.
		return GodSDK.callSpecialMethod(plugins.get(channel), methodName, params, listener);
	}
}
