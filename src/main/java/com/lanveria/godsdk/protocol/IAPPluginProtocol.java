package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;

/**
 * A payment plugin, reached by its pmode.
 */
public interface IAPPluginProtocol {
	/**
	 * The key GodSDKIAP registers this plugin under. A later plugin with the same pmode replaces
	 * this one.
	 */
	String getPmode();

	/** The login tag this payment needs, or null. */
	String isLoginRequired();

	void pay(Activity activity, String params, IAPListener listener);
}
