/*
 * Payment results, each tagged with the pmode of the payment plugin that produced them.
 */
package com.lanveria.godsdk.callback;

public interface IAPListener {
	void onPaySuccess(CallbackStatus status, String pmode);

	void onPayFailed(CallbackStatus status, String pmode);
}
