package com.lanveria.engine.device;

/**
 * One sample format that the device's audio player or recorder supports.
 */
public class RawAudioParam {
  public int sampleRate;
  public int channels;
  public int bitsPerSample;
  /**
   * Every field starts at 0 until whoever builds the object sets it.
   */
  public int minBufferSize;
}
