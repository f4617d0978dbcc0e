/*
 * Stand-in for the push service's SDK (getui; it can't be had here), named in
 * assets/godsdk/config.json with params {"pushName": name}. Turning push on registers this device:
 * its client id is made once, kept in the app's preferences, and sent to the app through
 * GodSDKPush's registration-id broadcast.
 */
package com.lanveria.godsdk.stub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.godsdk.core.PluginType;
import com.lanveria.godsdk.protocol.PushPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.Map;
import java.util.UUID;

public class StubPushPlugin implements SDKPluginProtocol, PushPluginProtocol {
	private String pushName = "getui";

	public boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener) {
		if (params.containsKey("pushName")) pushName = params.get("pushName");
		return true;
	}

	public Object getPluginByType(PluginType pluginType) {
		return pluginType == PluginType.SDK || pluginType == PluginType.PUSH ? this : null;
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

	public String getPushName() {
		return pushName;
	}

	public void turnOnPush(Activity activity, PushListener listener) {
		SharedPreferences sp = activity.getSharedPreferences("stub_push_" + pushName, Context.MODE_PRIVATE);
		String clientId = sp.getString("client_id", "");
		if (clientId.isEmpty()) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("client_id", clientId).apply();
		}
		GodSDKPush.sendRegistrationId(activity, pushName, clientId);
	}
}
