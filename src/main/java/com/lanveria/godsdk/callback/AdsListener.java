package com.lanveria.godsdk.callback;

/**
 * Ad events. The status message echoes the params JSON that the request was made with.
 */
public interface AdsListener {
	/**
	 * When no ad channel matches, param is fixed text and the status message holds the params.
	 */
	void onCallBack(CallbackStatus status, String param);
}
