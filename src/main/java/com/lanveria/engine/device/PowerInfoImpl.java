/*
 * Bridges Android battery and power broadcasts to native code. Three static BroadcastReceivers
 * turn system intents into either a battery level change or an on/off power event. Each receiver
 * is registered and unregistered on the activity through a flag-guarded public enable method. Both
 * kinds of event are posted to the render thread before calling into native code. The query
 * methods read the sticky battery intent directly instead of waiting for a broadcast. Registration
 * is shared static state, so enabling and disabling must go through the public methods to keep the
 * flags in step with the activity.
 */
package com.lanveria.engine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class PowerInfoImpl {
  /**
   * Event ids handed to nativePowerEvent; the boolean sent with them says which side of the pair
   * fired, so battery okay is sent as BATTERY_LOW with false.
   */
  private static final int BATTERY_LOW = 0x1;

  private static final int POWER_CONNECTED = 0x0;

  private static boolean isBatteryChangedReg = false;

  private static boolean isLowPowerReg = false;

  private static boolean isPowerConnectedReg = false;

  /**
   * Zero means no level has been seen yet, so the next broadcast only records its level without
   * notifying.
   */
  private static int lastBatteryValue = 0;

  private static BroadcastReceiver powerConnectedReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED))
        PowerInfoImpl.onPowerEvent(PowerInfoImpl.POWER_CONNECTED, true);
      if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED))
        PowerInfoImpl.onPowerEvent(PowerInfoImpl.POWER_CONNECTED, false);
    }
  };

  private static BroadcastReceiver lowPowerReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW))
        PowerInfoImpl.onPowerEvent(PowerInfoImpl.BATTERY_LOW, true);
      if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY))
        PowerInfoImpl.onPowerEvent(PowerInfoImpl.BATTERY_LOW, false);
    }
  };

  private static BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
        int value = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // The first battery broadcast after registration, which is the sticky one Android delivers
        // at once, only seeds the value, so nothing is reported until the level actually moves;
        // for example, 80 and then 79 sends one event.
        if (lastBatteryValue == 0) lastBatteryValue = value;
        if (lastBatteryValue != value) {
          lastBatteryValue = value;
          // Normalises to a 0..1 fraction: level 79 with scale 100 gives 0.79.
          float level = (float) value / (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
          PowerInfoImpl.onBatteryChangedEvent(level);
        }
      }
    }
  };

  private static void _enableBatteryChangedEvent(boolean enable) {
    if (enable) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_BATTERY_CHANGED);
      Device.getActivity().registerReceiver(batteryChangedReceiver, filter);
    } else {
      Device.getActivity().unregisterReceiver(batteryChangedReceiver);
    }
  }

  private static void _enableLowPowerEvent(boolean enable) {
    if (enable) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_BATTERY_LOW);
      filter.addAction(Intent.ACTION_BATTERY_OKAY);
      Device.getActivity().registerReceiver(lowPowerReceiver, filter);
    } else {
      Device.getActivity().unregisterReceiver(lowPowerReceiver);
    }
  }

  private static void _enablePowerConnectionEvent(boolean enable) {
    if (enable) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_POWER_CONNECTED);
      filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
      Device.getActivity().registerReceiver(powerConnectedReceiver, filter);
    } else {
      Device.getActivity().unregisterReceiver(powerConnectedReceiver);
    }
  }

  /**
   * Registers only on a false-to-true change and unregisters only on a true-to-false change,
   * because Android throws when a receiver that is not registered is unregistered.
   */
  public static void enableBatteryChangedEvent(boolean enable) {
    if (enable) {
      if (!isBatteryChangedReg) {
        isBatteryChangedReg = true;
        _enableBatteryChangedEvent(true);
      }
    } else {
      if (isBatteryChangedReg) {
        isBatteryChangedReg = false;
        _enableBatteryChangedEvent(false);
      }
    }
  }

  public static void enableLowPowerEvent(boolean enable) {
    if (enable) {
      if (!isLowPowerReg) {
        isLowPowerReg = true;
        _enableLowPowerEvent(true);
      }
    } else {
      if (isLowPowerReg) {
        isLowPowerReg = false;
        _enableLowPowerEvent(false);
      }
    }
  }

  public static void enablePowerConnectionEvent(boolean enable) {
    if (enable) {
      if (!isPowerConnectedReg) {
        isPowerConnectedReg = true;
        _enablePowerConnectionEvent(true);
      }
    } else {
      if (isPowerConnectedReg) {
        isPowerConnectedReg = false;
        _enablePowerConnectionEvent(false);
      }
    }
  }

  public static float getBatteryLevel() {
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Passing a null receiver registers nothing and just returns the current sticky battery
    // intent.
    Intent batteryStatus = Device.getActivity().registerReceiver(null, filter);
    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    // Level 45 over scale 100 returns 0.45.
    return (float) level / (float) scale;
  }

  public static void init() {
  }

  public static boolean isCharging() {
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent batteryStatus = Device.getActivity().registerReceiver(null, filter);
    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    // A full battery still counts as charging.
    return (status == BatteryManager.BATTERY_STATUS_CHARGING)
        || (status == BatteryManager.BATTERY_STATUS_FULL);
  }

  public static boolean isPlug() {
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent batteryStatus = Device.getActivity().registerReceiver(null, filter);
    int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    boolean usbCharge = (plugged == BatteryManager.BATTERY_PLUGGED_USB);
    boolean acCharge = (plugged == BatteryManager.BATTERY_PLUGGED_AC);
    // Only USB or AC counts; any other EXTRA_PLUGGED value, including the -1 default, yields
    // false.
    return usbCharge || acCharge;
  }

  static native void nativeBatteryChangedEvent(float level);

  static native void nativePowerEvent(final int eventId, final boolean on);

  private static void onBatteryChangedEvent(final float level) {
    // Receivers registered without a handler run on the main thread, so the native call is posted
    // to the render thread instead of being made here.
    Device.getInstance().runOnRenderThread(new Runnable() {
      public void run() {
        PowerInfoImpl.nativeBatteryChangedEvent(level);
      }
    });
  }

  public static void onPause() {
  }

  private static void onPowerEvent(final int eventId, final boolean on) {
    Device.getInstance().runOnRenderThread(new Runnable() {
      public void run() {
        PowerInfoImpl.nativePowerEvent(eventId, on);
      }
    });
  }

  public static void onResume() {
  }

}
