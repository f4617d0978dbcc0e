/*
 * Init and quit results; GodSDK reports each plugin it cannot create through onInitFailed.
 */
package com.lanveria.godsdk.callback;

public interface SDKListener {
	void onInitSuccess(CallbackStatus status);

	void onInitFailed(CallbackStatus status);

	void onQuitSuccess(CallbackStatus status);

	void onQuitCancel(CallbackStatus status);
}
