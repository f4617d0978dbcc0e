/*
 * Declares what an account plugin must offer: login, logout and account switching, each reporting
 * through an AccountListener and given the current Activity, plus the user id, extra login data,
 * and a float view to show or hide.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;

import java.util.Map;

/**
 * An account plugin, reached by its login tag.
 */
public interface AccountPluginProtocol {
	String getLoginTag();

	boolean isSupportLogout();

	boolean isSupportSwitchAccount();

	void login(Activity activity, AccountListener listener);

	void logout(Activity activity, AccountListener listener);

	void switchAccount(Activity activity, AccountListener listener);

	String getUserID(Activity activity);

	Map<String, Object> getLoginExtraInfos(Activity activity);

	boolean isFloatViewRequired();

	void showFloatView(Activity activity);

	void hideFloatView(Activity activity);
}
