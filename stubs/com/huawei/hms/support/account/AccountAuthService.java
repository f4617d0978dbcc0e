/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): the device's HUAWEI ID is signed in, so the silent sign-in succeeds. */
package com.huawei.hms.support.account;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {
    /**
     * HMS fails this call when no account has authorized the app.
     */
    public Task<AuthAccount> silentSignIn() {
        return Task.forResult(new AuthAccount());
    }

    /** The sign-in screen; its result carries HUAWEIID_SIGNIN_RESULT. */
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN");
    }
}
