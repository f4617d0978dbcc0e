/*
 * A singleton registry of account plugins keyed by login tag in registration order; GodSDK fills
 * it during init. Plugins receive the AccountListener that is current at each call. Requests that
 * have no matching plugin are answered on the main thread through that listener rather than by
 * throwing.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sign-in through the account plugins, each reached by its login tag.
 */
public class GodSDKAccount {
	private static GodSDKAccount instance;
	/**
	 * Two plugins with the same login tag can't coexist: the later put replaces the earlier one
	 * while keeping the original position in the order.
	 */
	private final Map<String, AccountPluginProtocol> plugins = new LinkedHashMap<String, AccountPluginProtocol>();
	private AccountListener accountListener;

	public static synchronized GodSDKAccount getInstance() {
		if (instance == null) {
			instance = new GodSDKAccount();
		}
		return instance;
	}

	void addPlugin(AccountPluginProtocol plugin) {
		plugins.put(plugin.getLoginTag(), plugin);
	}

	public void setAccountListener(AccountListener listener) {
		accountListener = listener;
	}

	public void setDebugMode(boolean debug) {
		GodSDK.getInstance().setDebugMode(debug);
	}

	public void requestLogin(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = plugins.get(loginTag);
		if (plugin == null) {
			// Main status 10100 is what report maps to onLoginFailed.
			report(10100, "unsupported login tag: " + loginTag, loginTag);
			return;
		}
		plugin.login(activity, accountListener);
	}

	/**
	 * Logs out of every account plugin; one without a logout of its own only clears its state,
	 * and the logout is reported here.
	 */
	public void requestLogout(Activity activity) {
		// Logs out of every plugin in registration order, not only the one that is signed in.
		for (AccountPluginProtocol plugin : plugins.values()) {
			plugin.logout(activity, accountListener);
			// Each such plugin produces its own onLogoutSuccess with its tag, posted after its
			// logout call returns.
			if (!plugin.isSupportLogout()) {
				report(10200, "logout", plugin.getLoginTag());
			}
		}
	}

	public void requestSwitchAccount(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = plugins.get(loginTag);
		// An unknown tag and a known plugin without switching both give 10500, which report maps
		// to onSwitchAccountFailed.
		if (plugin == null || !plugin.isSupportSwitchAccount()) {
			report(10500, "switch account not supported: " + loginTag, loginTag);
			return;
		}
		plugin.switchAccount(activity, accountListener);
	}

	/**
	 * Chooses the callback from the main status: 10100 gives onLoginFailed, 10200 gives
	 * onLogoutSuccess, and any other code gives onSwitchAccountFailed. The sub status is always
	 * -1. The listener is read when the runnable runs, so if it is null at that moment the report
	 * is dropped.
	 */
	private void report(final int mainStatus, String msg, final String loginTag) {
		final CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(mainStatus);
		status.setSubStatus(-1);
		status.setMsg(msg);
		GodSDK.runOnMainThread(new Runnable() {
			public void run() {
				if (accountListener == null) return;
				if (mainStatus == 10100) accountListener.onLoginFailed(status, loginTag);
				else if (mainStatus == 10200) accountListener.onLogoutSuccess(status, loginTag);
				else accountListener.onSwitchAccountFailed(status, loginTag);
			}
		});
	}

	public String getUserId(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = plugins.get(loginTag);
		return plugin == null ? null : plugin.getUserID(activity);
	}

	public Map<String, Object> getLoginExtraInfos(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = plugins.get(loginTag);
		return plugin == null ? null : plugin.getLoginExtraInfos(activity);
	}

	/** The tag of the first configured account plugin, or "". */
	public String getDefaultLoginTag() {
		return plugins.isEmpty() ? "" : plugins.keySet().iterator().next();
	}

	public Set<String> getSupportLoginTags() {
		// Returns a copy, so changes the caller makes don't touch the registry.
		return new LinkedHashSet<String>(plugins.keySet());
	}

	public boolean isSupportSwitchAccount(String loginTag) {
		AccountPluginProtocol plugin = plugins.get(loginTag);
		return plugin != null && plugin.isSupportSwitchAccount();
	}

	public boolean isFloatViewRequired() {
		for (AccountPluginProtocol plugin : plugins.values()) {
			if (plugin.isFloatViewRequired()) return true;
		}
		return false;
	}

	public void showFloatView(Activity activity) {
		for (AccountPluginProtocol plugin : plugins.values()) {
			// Only plugins that report needing the float view are asked to show it, the same check
			// that hideFloatView makes.
			if (plugin.isFloatViewRequired()) plugin.showFloatView(activity);
		}
	}

	public void hideFloatView(Activity activity) {
		for (AccountPluginProtocol plugin : plugins.values()) {
			if (plugin.isFloatViewRequired()) plugin.hideFloatView(activity);
		}
	}

	/** Calls the special method on the first account plugin that has it. */
	public Object callSpecialMethod(String methodName, Map<String, Object> params, SpecialMethodListener listener) {
		// Stops at the first plugin in registration order that has a matching public method, and
		// returns its result without trying the others, even when that result is null from a void
		// or failing method.
		for (AccountPluginProtocol plugin : plugins.values()) {
			if (GodSDK.specialMethod(plugin, methodName) != null) {
				return GodSDK.callSpecialMethod(plugin, methodName, params, listener);
			}
		}
		GodSDK.getInstance().getDebugger().e("no account plugin has " + methodName);
		return null;
	}
}
