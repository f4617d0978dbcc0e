/*
 * A singleton list of push plugins holding at most one plugin per push name. turnOnPush starts
 * every plugin with the current PushListener. sendRegistrationId is a static helper that a push
 * plugin can call with any Context.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.protocol.PushPluginProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Push through the push plugins. A registration id goes to the app as a broadcast to its own
 * package.
 */
public class GodSDKPush {
	public static final String ACTION_RECEIVE_REGISTRATION_ID = "com.lanveria.godsdk.action.GodSDKPush.RECEIVE_REGISTRATION_ID";
	private static GodSDKPush instance;
	private final List<PushPluginProtocol> plugins = new ArrayList<PushPluginProtocol>();
	private PushListener pushListener;

	public static synchronized GodSDKPush getInstance() {
		if (instance == null) {
			instance = new GodSDKPush();
		}
		return instance;
	}

	void addPlugin(PushPluginProtocol plugin) {
		// A replaced plugin's entry is dropped and the new one is appended at the end, so it moves
		// to the last place in turnOnPush's order; breaking right after the removal avoids
		// changing the list while it is being iterated.
		for (PushPluginProtocol p : plugins) {
			if (p.getPushName().equals(plugin.getPushName())) {
				plugins.remove(p);
				break;
			}
		}
		plugins.add(plugin);
	}

	public void setPushListener(PushListener listener) {
		pushListener = listener;
	}

	public void setDebugMode(boolean debug) {
		GodSDK.getInstance().setDebugMode(debug);
	}

	public void turnOnPush(Activity activity) {
		for (PushPluginProtocol plugin : plugins) {
			plugin.turnOnPush(activity, pushListener);
		}
	}

	/** A push plugin's registration id, sent to the app. */
	public static void sendRegistrationId(Context context, String pushName, String registrationId) {
		// setPackage limits delivery to receivers in this app; the extras are pushName and
		// registrationId.
		context.sendBroadcast(new Intent(ACTION_RECEIVE_REGISTRATION_ID).setPackage(context.getPackageName())
				.putExtra("pushName", pushName).putExtra("registrationId", registrationId));
	}
}
