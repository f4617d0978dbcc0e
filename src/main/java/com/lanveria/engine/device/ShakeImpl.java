/*
 * Feeds accelerometer readings to native code directly from a private HandlerThread, without
 * blocking any caller. startAccelerometer creates the thread and a single listener that scales
 * readings to g and passes them to Device.nativeAccelerometerEvent. onPause and onResume
 * unregister and re-register that listener, and stopAccelerometer removes it and quits the thread.
 * A non-null listener marks the feed as active.
 */
package com.lanveria.engine.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

public class ShakeImpl {
  private static final int SAMPLING_US = 1000000;

  private static Handler handler = null;

  private static HandlerThread handlerThread = null;

  private static int interval;

  private static SensorEventListener listener = null;

  private static Sensor sensorDefault = null;

  private static SensorManager sensorManager = null;

  private static long startTime = 0;

  ShakeImpl() {
  }

  private static Sensor getSensor() {
    if (sensorDefault == null) sensorDefault = getSensorManager().getDefaultSensor(
        Sensor.TYPE_ACCELEROMETER);
    return sensorDefault;
  }

  private static SensorManager getSensorManager() {
    if (sensorManager == null) sensorManager =
        (SensorManager) Device.getActivity().getSystemService(Context.SENSOR_SERVICE);
    return sensorManager;
  }

  public static void init() {
  }

  public static void onPause() {
    if (listener != null) {
      SensorManager sm = getSensorManager();
      Sensor sensor = getSensor();
      sm.unregisterListener(listener, sensor);
    }
  }

  public static void onResume() {
    if (listener != null) {
      SensorManager sm = getSensorManager();
      Sensor sensor = getSensor();
      sm.registerListener(listener, sensor, interval, handler);
    }
  }

  public static void startAccelerometer(int precision) {
    // The new period is stored even when the feed is already started, but the running registration
    // keeps its old period until the next onResume re-registers it.
    interval = SAMPLING_US / precision;
    if (listener != null) return;

    handlerThread = new HandlerThread("ShakeHandler");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());

    listener = new SensorEventListener() {

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {
      }

      @Override
      public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
          float x = event.values[0] / 9.81f;
          float y = event.values[1] / 9.81f;
          float z = event.values[2] / 9.81f;
          if (0 == startTime) startTime = event.timestamp;
          // Nanoseconds since the first event, expressed as milliseconds: 1,500,000,000 ns later
          // gives 1500.0. Axes are not adjusted for screen rotation here.
          double timestamp = (double) (event.timestamp - startTime) / (double) 1000000;
          // Called on the ShakeHandler thread, not on the render thread.
          Device.nativeAccelerometerEvent(x, y, z, timestamp);
        }
      }
    };

    SensorManager sm = getSensorManager();
    Sensor sensor = getSensor();
    sm.registerListener(listener, sensor, interval, handler);
  }

  public static void stopAccelerometer() {
    if (listener != null) {
      SensorManager sm = getSensorManager();
      Sensor sensor = getSensor();
      sm.unregisterListener(listener, sensor);
      listener = null;
      // quit drops any sensor events still queued on the handler.
      handlerThread.quit();
      handlerThread = null;
      handler = null;
    }
  }
}
