package com.lanveria.engine.device;

/**
 * One accelerometer sample in units of g, queued by SensorImpl until the capture thread passes it
 * on.
 */
class AccelerometerData {
  public float x;
  public float y;
  public float z;
  public double timestamp;
}
