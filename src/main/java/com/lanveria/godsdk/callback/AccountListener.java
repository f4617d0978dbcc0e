/*
 * Callbacks for login, logout and account-switch results, each naming the login tag of the account
 * plugin concerned; GodSDKAccount passes one listener to every account plugin and also uses it for
 * its own failures.
 */
package com.lanveria.godsdk.callback;

public interface AccountListener {
	void onLoginSuccess(CallbackStatus status, String loginTag);

	/**
	 * GodSDKAccount calls this itself, with main status 10100, when no plugin is registered for
	 * the tag.
	 */
	void onLoginFailed(CallbackStatus status, String loginTag);

	void onLogoutSuccess(CallbackStatus status, String loginTag);

	void onLogoutFailed(CallbackStatus status, String loginTag);

	void onSwitchAccountSuccess(CallbackStatus status, String loginTag);

	void onSwitchAccountFailed(CallbackStatus status, String loginTag);

	void onSDKLogout(CallbackStatus status, String loginTag);

	void onSDKLogoutSuccess(CallbackStatus status, String loginTag);

	void onSDKLogoutFailed(CallbackStatus status, String loginTag);

	void onSDKSwitchAccount(CallbackStatus status, String loginTag);

	void onSDKSwitchAccountSuccess(CallbackStatus status, String loginTag);

	void onSDKSwitchAccountFailed(CallbackStatus status, String loginTag);
}
