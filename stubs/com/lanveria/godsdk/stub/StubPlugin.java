/*
 * Stand-in: what the ad, share and push stand-in plugins have in common as channel SDK plugins.
 * Each is named by one key of its params in assets/godsdk/config.json, serves its one plugin type,
 * and has nothing to release or ask on quit.
 */
package com.lanveria.godsdk.stub;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.PluginType;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.Map;

abstract class StubPlugin implements SDKPluginProtocol {
	protected String name;
	private final String nameKey;
	private final PluginType type;

	StubPlugin(String nameKey, String defaultName, PluginType type) {
		this.nameKey = nameKey;
		this.name = defaultName;
		this.type = type;
	}

	public boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener) {
		if (params.containsKey(nameKey)) name = params.get(nameKey);
		return true;
	}

	public Object getPluginByType(PluginType pluginType) {
		return pluginType == PluginType.SDK || pluginType == type ? this : null;
	}

	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return null;
	}

	public void release(Activity activity) {
	}

	public void quit(Activity activity, SDKListener listener) {
	}

	public boolean isQuitRequired() {
		return false;
	}
}
