/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): entry to in-app purchase.
 * setAnswerPaid is the stand-in's own: the payment screen answers "cancelled" until a test's own
 * call makes it answer paid. */
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }

    public static void setAnswerPaid(boolean paid) {
        IapClient.answerPaid = paid;
    }
}
