package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.PushListener;

/**
 * A push plugin. Its registration id goes out through GodSDKPush.sendRegistrationId.
 */
public interface PushPluginProtocol {
	/**
	 * GodSDKPush keeps one plugin per push name. A later plugin with the same name replaces this
	 * one.
	 */
	String getPushName();

	void turnOnPush(Activity activity, PushListener listener);
}
