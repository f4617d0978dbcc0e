/*
 * Share outcomes with the channel and a code; GodSDKShare reports an unknown channel through
 * onError with code -1.
 */
package com.lanveria.godsdk.callback;

public interface ShareListener {
	void onComplete(CallbackStatus status, String channel, int code);

	void onCancel(CallbackStatus status, String channel, int code);

	void onError(CallbackStatus status, String channel, int code);
}
