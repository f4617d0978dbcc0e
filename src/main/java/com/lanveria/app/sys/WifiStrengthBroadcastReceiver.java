/*
 * Reacts to Wi-Fi broadcasts by reading the current connection's RSSI into a static field exposed
 * through getStrength and logging the SSID, a signal level and the link speed. The context
 * received in onReceive is stored first, because getWifiInfo uses it to reach WifiManager.
 */
package com.lanveria.app.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanveria.app.debug.Log;

public class WifiStrengthBroadcastReceiver extends BroadcastReceiver
{

    private Context mContext;

    /**
     * Shared by all instances and updated only when a connection with a BSSID is found. Otherwise
     * it keeps its previous value, starting at 0.
     */
    public static int strength = 0;

    public static int getStrength()
    {
        return strength;
    }

    private void getWifiInfo() {
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // With no connection info or no BSSID, the method returns without touching strength.
        if (wifiInfo == null) {
            return;
        }
        if (wifiInfo.getBSSID() == null) {
            return;
        }
        String ssid = wifiInfo.getSSID();
        int rssi = wifiInfo.getRssi();
        strength = rssi;
        int speed = wifiInfo.getLinkSpeed();
        String units = WifiInfo.LINK_SPEED_UNITS; // Mbps
        Log.v("WifiChangeBroadcastReceiver", "ssid=" + ssid + ",rssi=" + rssi + ",signalLevel="
                + WifiManager.calculateSignalLevel(rssi, 4) + ",speed=" + speed + ",units=" + units);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with a null context, intent or action are ignored before mContext is set.
        if (context == null || intent == null) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }
        mContext = context;
        System.out.println("Wifi发生变化");
        getWifiInfo();
    }
}
