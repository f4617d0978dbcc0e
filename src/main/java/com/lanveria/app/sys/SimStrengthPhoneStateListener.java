/*
 * Listens for cellular signal changes and keeps the latest GSM signal, in dBm, in a static field
 * that any caller can read through getStrength. Each update also logs a 0–3 level computed by the
 * linear mapping in calculateSignalLevel.
 */
package com.lanveria.app.sys;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.lanveria.app.debug.Log;

public class SimStrengthPhoneStateListener  extends PhoneStateListener
{

    /**
     * Shared by all instances and overwritten on every strength callback. It starts at 0 until the
     * first update arrives.
     */
    public static int strength = 0;
    private final int MIN_RSSI = -100;
    private final int MAX_RSSI = -55;

    public static int getStrength()
    {
        return strength;
    }

    /**
     * Maps rssi linearly from the range -100..-55 onto 0..numLevels-1, truncating the result. For
     * example, -73 with 4 levels gives 27*3/45 = 1.8, which becomes 1. Values at or beyond either
     * end clamp to 0 or numLevels-1.
     */
    public int calculateSignalLevel(int rssi, int numLevels)
    {
        if (rssi <= MIN_RSSI)
        {
            return 0;
        }
        else if (rssi >= MAX_RSSI)
        {
            return numLevels - 1;
        }
        else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (numLevels - 1);
            return (int) ((float) (rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }

    @Override
    public void onSignalStrengthChanged(int asu)
    {
        super.onSignalStrengthChanged(asu);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        int asu = 0;
        int dbm = 0;
        if(signalStrength!=null){
            asu = signalStrength.getGsmSignalStrength();
            // GSM ASU to dBm: dBm = -113 + 2 * ASU, so ASU 20 gives -73. Without a SignalStrength
            // or with ASU 99 (unknown) the stored value is 0.
            if (asu != 99) {
                dbm= -113 + 2*asu;
            }
        }
        SimStrengthPhoneStateListener.strength = dbm;
        Log.v("SimStrengthPhoneStateListener", "ASU=" + (asu) + ",dBm=" + dbm + ",level="
                    + calculateSignalLevel(dbm, 4));
    }
}
