/*
 * Streams accelerometer readings to native code by borrowing the calling thread:
 * catchAccelerometer registers a listener on a private HandlerThread, then blocks in a loop until
 * asked to exit. The listener converts each event to g units in screen orientation and queues it
 * under the syncThread lock. The loop drains that queue into nativeAccelerometerEvent on the
 * caller's thread. onPause, onResume and releaseAccelerometer talk to the loop only through the
 * ask and is flags, guarded by the same lock, and each waits until the loop acknowledges. threadId
 * marks a running loop, and only one loop can run at a time.
 */
package com.lanveria.engine.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;

class SensorImpl {
  /**
   * One second in microseconds; it is divided by the requested precision to get the sampling
   * period.
   */
  private static final int SAMPLING_US = 1000000;

  private static boolean askExit = false;

  private static boolean askThreadExit = false;

  private static boolean askThreadPause = false;

  private static boolean hasData = false;

  private static boolean isThreadExit = false;

  private static boolean isThreadPause = false;

  private static Sensor sensorDefault = null;

  private static SensorManager sensorManager = null;

  private static long startTime = 0;

  private static Object syncThread = new Object();

  /**
   * Id of the thread blocked in catchAccelerometer, or 0 when no loop runs; it is volatile because
   * other threads check it without holding the lock.
   */
  private static volatile long threadId = 0;

  private static int interval;

  public static void catchAccelerometer(int precision) {
    if (!Device.getContext().getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) return;

    if (threadId > 0) return;
    Log.e("Sensor " + Thread.currentThread().getName(), "catchAccelerometer start");
    init();
    threadId = Thread.currentThread().getId();

    // Precision is samples per second, so 50 gives a 20000 µs period; a precision of zero throws
    // here.
    interval = SAMPLING_US / precision;
    HandlerThread handlerThread = new HandlerThread("SensorHandler");
    handlerThread.start();
    Handler handler = new Handler(handlerThread.getLooper());

    final ArrayList<AccelerometerData> accData = new ArrayList<AccelerometerData>();
    SensorEventListener listener = new SensorEventListener() {
      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {}

      @Override
      public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
          // Dividing by 9.81 turns m/s² into g, so a device lying flat reads about 1.0 on z.
          float x = event.values[0] / 9.81f;
          float y = event.values[1] / 9.81f;
          float z = event.values[2] / 9.81f;
          if (0 == startTime) startTime = event.timestamp;
          // Nanoseconds since the first event, expressed as seconds: 1,500,000,000 ns later gives
          // 1.5. init does not reset startTime, so later sessions count from the first session's
          // first event.
          double timestamp = (double) (event.timestamp - startTime) / (double) 1000000000;
          int rotation = ((WindowManager) Device.getActivity().getSystemService(Context.WINDOW_SERVICE))
              .getDefaultDisplay().getRotation();
          // Remaps device axes to the current screen rotation; at 90 degrees, a reading of x=1,
          // y=0 becomes x=0, y=1.
          if (rotation == Surface.ROTATION_90) {
            float tmp = x;
            x = -y;
            y = tmp;
          } else if (rotation == Surface.ROTATION_270) {
            float tmp = x;
            x = y;
            y = -tmp;
          } else if (rotation == Surface.ROTATION_180) {
            x = -x;
            y = -y;
          }
          AccelerometerData data = new AccelerometerData();
          data.x = x;
          data.y = y;
          data.z = z;
          data.timestamp = timestamp;
          synchronized (syncThread) {
            accData.add(data);
            hasData = true;
            syncThread.notifyAll();
          }
        }
      }
    };

    SensorManager sm = getSensorManager();
    Sensor sensor = getSensor();
    sm.registerListener(listener, sensor, interval, handler);

    while (true) {
      synchronized (syncThread) {
        try {
          // Sleeps only when there is nothing to do: no queued data, no exit request and no
          // pending pause change.
          if (!hasData && !askThreadExit && askThreadPause == isThreadPause) {
            syncThread.wait();
          }
        } catch (InterruptedException eInterrup) {
        }

        // An exit requested from another thread leaves at once without delivering queued data, and
        // it sets isThreadExit so releaseAccelerometer can stop waiting.
        if (askThreadExit) {
          askThreadExit = false;
          isThreadExit = true;
          Log.e("Sensor " + Thread.currentThread().getName(), "exit2");
          sm.unregisterListener(listener);
          // quitSafely exists only from API 18, so on older systems the handler thread is left
          // running.
          if (android.os.Build.VERSION.SDK_INT >= 18) {
            if (handlerThread.isAlive()) handlerThread.quitSafely();
          }
          syncThread.notifyAll();
          break;
        }

        if (askThreadPause != isThreadPause) {
          isThreadPause = askThreadPause;
          if (isThreadPause) {
            Log.e("Sensor " + Thread.currentThread().getName(), "pause");
            sm.unregisterListener(listener);
          } else {
            Log.e("Sensor " + Thread.currentThread().getName(), "resume");
            sm.registerListener(listener, sensor, interval, handler);
          }
          syncThread.notifyAll();
        }

        if (hasData) {
          int size = accData.size();
          for (int i = 0; i < size; i++) {
            AccelerometerData data = accData.get(i);
            nativeAccelerometerEvent(data.x, data.y, data.z, data.timestamp);
          }
          accData.clear();
          hasData = false;
          // An exit requested from the loop's own thread, such as from inside the native callback,
          // takes effect only here, after a batch has been delivered, so it waits for the next
          // sensor event.
          if (askExit) {
            Log.e("Sensor " + Thread.currentThread().getName(), "exit");
            sm.unregisterListener(listener);
            if (android.os.Build.VERSION.SDK_INT >= 18) {
              if (handlerThread.isAlive()) handlerThread.quitSafely();
            }
            break;
          }
          syncThread.notifyAll();
        }
      }
    }

    threadId = 0;
    Log.e("Sensor " + Thread.currentThread().getName(), "catchAccelerometer stop");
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
    threadId = 0;
    hasData = false;
    askExit = false;
    askThreadExit = false;
    isThreadExit = false;
    askThreadPause = false;
    isThreadPause = false;
  }

  static native void nativeAccelerometerEvent(float x, float y, float z, double timestamp);

  public static void onPause() {
    if (threadId > 0) {
      Log.e("Sensor " + Thread.currentThread().getName(), "onPause begin");
      synchronized (syncThread) {
        askThreadPause = true;
        syncThread.notifyAll();
        while (!isThreadPause) {
          try {
            syncThread.wait();
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }
      }
      Log.e("Sensor " + Thread.currentThread().getName(), "onPause end");
    }
  }

  public static void onResume() {
    if (threadId > 0) {
      Log.e("Sensor " + Thread.currentThread().getName(), "onResume begin");
      synchronized (syncThread) {
        askThreadPause = false;
        // Forcing isThreadPause to true makes the loop see a change and register the listener
        // again; this call returns once the loop clears the flag.
        isThreadPause = true;
        syncThread.notifyAll();
        while (isThreadPause) {
          try {
            syncThread.wait();
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }
      }
      Log.e("Sensor " + Thread.currentThread().getName(), "onResume end");
    }
  }

  public static void releaseAccelerometer() {
    if (0 == threadId) return;
    Log.e("Sensor " + Thread.currentThread().getName(), "releaseAccelerometer begin");
    // From another thread, the call waits for the loop to acknowledge; on the loop's own thread,
    // waiting would never end, so it only sets askExit.
    if (Thread.currentThread().getId() != threadId) {
      synchronized (syncThread) {
        askThreadExit = true;
        syncThread.notifyAll();
        while (!isThreadExit) {
          try {
            syncThread.wait();
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }
      }
    } else {
      askExit = true;
    }
    Log.e("Sensor " + Thread.currentThread().getName(), "releaseAccelerometer end");
  }
}
