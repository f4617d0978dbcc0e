/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): a status code, and the screen (intent) that resolves it, if any. */
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {
    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the resolving screen; its result comes back to the activity with requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // This starts a plain Intent; HMS holds a PendingIntent as the resolution and sends that.
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", resolution=" + resolution + "}";
    }
}
