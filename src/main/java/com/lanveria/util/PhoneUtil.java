/*
 * Static helpers that read device details from platform services, chiefly the secure-settings
 * ANDROID_ID and the device's last known coordinates.
 */
package com.lanveria.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

@SuppressLint("HardwareIds")
public class PhoneUtil {

    public static String getImei(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPhoneNumber(Context context) {
        return "";
    }

    public static String getLocalMacAddress(Context context) {
        return "";
    }

    /**
     * Tries the cached GPS fix first and falls back to the network provider. Returns {latitude,
     * longitude}, or null when neither provider has a fix or a missing location permission raises
     * SecurityException.
     */
    public static double[] getLocation(Context context) {
        double[] location = null;
        try {
            LocationManager locMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            Location loc = locMgr.getLastKnownLocation("gps");
            if (loc == null) loc = locMgr.getLastKnownLocation("network");
            if (loc != null) {
                location = new double[2];
                location[0] = loc.getLatitude() ;
                location[1] = loc.getLongitude() ;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return location;
    }
}
