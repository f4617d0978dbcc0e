/*
 * A singleton registry of payment plugins keyed by pmode. requestPay hands the pay info and the
 * current IAPListener to the matching plugin. An unknown pmode is answered on the main thread with
 * onPayFailed, main status 20100 and sub status 20102.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Payment through the payment plugins, each reached by its pmode.
 */
public class GodSDKIAP {
	private static GodSDKIAP instance;
	/**
	 * A later plugin with the same pmode replaces the earlier one; getSupportingPmodes returns a
	 * copy of the keys in registration order.
	 */
	private final Map<String, IAPPluginProtocol> plugins = new LinkedHashMap<String, IAPPluginProtocol>();
	private IAPListener iapListener;

	public static synchronized GodSDKIAP getInstance() {
		if (instance == null) {
			instance = new GodSDKIAP();
		}
		return instance;
	}

	void addPlugin(IAPPluginProtocol plugin) {
		plugins.put(plugin.getPmode(), plugin);
	}

	public void setIAPListener(IAPListener listener) {
		iapListener = listener;
	}

	public void setDebugMode(boolean debug) {
		GodSDK.getInstance().setDebugMode(debug);
	}

	public Set<String> getSupportingPmodes() {
		return new LinkedHashSet<String>(plugins.keySet());
	}

	public void requestPay(Activity activity, final String pmode, String payInfo) {
		IAPPluginProtocol plugin = plugins.get(pmode);
		if (plugin == null) {
			final CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(20100);
			status.setSubStatus(20102);
			status.setMsg("unsupported pmode: " + pmode);
			GodSDK.runOnMainThread(new Runnable() {
				public void run() {
					// The listener is read when the runnable runs, so if it is null at that moment
					// the failure is dropped.
					if (iapListener != null) iapListener.onPayFailed(status, pmode);
				}
			});
			return;
		}
		plugin.pay(activity, payInfo, iapListener);
	}

	public boolean isSupportMethod(String pmode, String methodName) {
		// Also false for an unknown pmode, because specialMethod returns null for a null plugin.
		return GodSDK.specialMethod(plugins.get(pmode), methodName) != null;
	}

	public Object callSpecialMethod(String pmode, String methodName, Map<String, Object> params, SpecialMethodListener listener) {
		return GodSDK.callSpecialMethod(plugins.get(pmode), methodName, params, listener);
	}
}
