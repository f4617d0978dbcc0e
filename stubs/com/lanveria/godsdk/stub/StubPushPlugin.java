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

import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.godsdk.core.PluginType;
import com.lanveria.godsdk.protocol.PushPluginProtocol;

import java.util.UUID;

public class StubPushPlugin extends StubPlugin implements PushPluginProtocol {

	public StubPushPlugin() {
		super("pushName", "getui", PluginType.PUSH);
	}

	public String getPushName() {
		return name;
	}

	public void turnOnPush(Activity activity, PushListener listener) {
		SharedPreferences sp = activity.getSharedPreferences("stub_push_" + name, Context.MODE_PRIVATE);
		String clientId = sp.getString("client_id", "");
		if (clientId.isEmpty()) {
			// Made on the device, unlike getui, whose servers assign the client id.
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("client_id", clientId).apply();
		}
		GodSDKPush.sendRegistrationId(activity, name, clientId);
	}
}
