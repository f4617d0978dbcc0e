/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): sign-in parameters. */
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams();
}
