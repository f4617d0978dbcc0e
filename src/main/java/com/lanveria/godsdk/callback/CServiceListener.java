/*
 * Receives customer-service events that GodSDKCService reposts on the main thread.
 */
package com.lanveria.godsdk.callback;

public interface CServiceListener {
	void onError(CallbackStatus status, String extras);

	void onGetDynamicInfo(String info, String extraInfo);

	void onGetUnreadMsgNum(int num, String extras);
}
