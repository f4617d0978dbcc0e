/*
 * Results of push alias and tag requests, each with a success and a failure callback that name the
 * push SDK that answered; GodSDKPush passes one listener to every push plugin when push is turned
 * on.
 */
package com.lanveria.godsdk.callback;

public interface PushListener {
	void onAddAliasSuccess(CallbackStatus status, String pushSDK);

	void onAddAliasFailed(CallbackStatus status, String pushSDK);

	void onRemoveAliasSuccess(CallbackStatus status, String pushSDK);

	void onRemoveAliasFailed(CallbackStatus status, String pushSDK);

	void onSetTagsSuccess(CallbackStatus status, String pushSDK);

	void onSetTagsFailed(CallbackStatus status, String pushSDK);

	void onRemoveTagsSuccess(CallbackStatus status, String pushSDK);

	void onRemoveTagsFailed(CallbackStatus status, String pushSDK);
}
