/*
 * Captures raw PCM from the microphone through one shared static AudioRecord, so only one
 * recording exists at a time. start builds the recorder and sizes two reusable read buffers from
 * the minimum buffer size. readBytes or readShort pull one buffer of samples, and pause and resume
 * stop and restart capture on the same recorder. stop releases the recorder and drops the buffers.
 * getSupportParam probes the same grid of rate, channels and sample size as the player, but for
 * input.
 */
package com.lanveria.engine.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class RawAudioRecorder {

  private static final int PCM_8BIT = 8;

  private static final int PCM_16BIT = 16;

  private static final int CHANNEL_MONO = 1;

  private static final int CHANNEL_STEREO = 2;

  private static AudioRecord recorder = null;

  private static byte[] byteArray = null;

  private static short[] shortArray = null;

  public static void Init() {

  }

  public static ArrayList<RawAudioParam> getSupportParam() {
    ArrayList<RawAudioParam> arrayList = new ArrayList<RawAudioParam>();
    final int[] sampleRates = new int[] {8000, 11025, 16000, 22050, 44100};
    final int[] channelCfgs =
        new int[] {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};
    final int[] bitsPerSamples = new int[] {AudioFormat.ENCODING_PCM_8BIT,
        AudioFormat.ENCODING_PCM_16BIT};
    for (int sampleRate : sampleRates) {
      for (int channelCfg : channelCfgs) {
        for (int bitsPerSample : bitsPerSamples) {
          int minBufferSize =
              AudioRecord.getMinBufferSize(sampleRate, channelCfg, bitsPerSample);
          // A non-positive result means the combination is unsupported, so it is left out.
          if (minBufferSize > 0) {
            RawAudioParam param = new RawAudioParam();
            param.sampleRate = sampleRate;
            param.channels =
                channelCfg == AudioFormat.CHANNEL_IN_MONO ? CHANNEL_MONO : CHANNEL_STEREO;
            param.bitsPerSample =
                bitsPerSample == AudioFormat.ENCODING_PCM_8BIT ? PCM_8BIT : PCM_16BIT;
            param.minBufferSize = minBufferSize;
            arrayList.add(param);
          }
        }
      }
    }
    return arrayList;
  }

  public static void pause() {
    if (recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
      try {
        recorder.stop();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  public static byte[] readBytes() {
    if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
      // The same array is returned on every call and is overwritten by the next read, so callers
      // must copy whatever they keep; a read that returns zero or an error code yields null.
      if (byteArray == null) return null;
      // Zeroing first means a short read leaves silence, rather than old samples, in the unused
      // tail.
      Arrays.fill(byteArray, (byte) 0);
      if ((recorder.read(byteArray, 0, byteArray.length)) > 0) return byteArray;
    }
    return null;
  }

  public static short[] readShort() {
    if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
      if (shortArray == null) return null;
      Arrays.fill(shortArray, (short) 0);
      if ((recorder.read(shortArray, 0, shortArray.length)) > 0) return shortArray;
    }
    return null;
  }

  public static void resume() {
    if (recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
      try {
        recorder.startRecording();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  public static boolean start(int sampleRate, int channels, int bitsPerSample, int minBufferSize) {
    // An existing recorder is kept as it is, so a second start reports success even if its
    // parameters differ.
    if (recorder != null) return true;
    int channelCfg = CHANNEL_STEREO == channels ? AudioFormat.CHANNEL_IN_STEREO
        : AudioFormat.CHANNEL_IN_MONO;
    int audioFormat = AudioFormat.ENCODING_PCM_8BIT;
    if (PCM_16BIT == bitsPerSample) {
      // A 16-bit buffer must hold whole two-byte samples.
      if (minBufferSize % 2 != 0) return false;
      audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    }
    try {
      recorder =
          new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelCfg, audioFormat,
              minBufferSize);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return false;
    }
    if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
      try {
        recorder.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
      recorder = null;
      return false;
    }
    recorder.startRecording();
    // Both buffers cover minBufferSize bytes: for example, 4096 gives 4096 bytes or 2048 shorts.
    byteArray = new byte[minBufferSize];
    shortArray = new short[minBufferSize / 2];
    return true;
  }

  public static void stop() {
    if (recorder != null) {
      try {
        recorder.stop();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      try {
        recorder.release();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      recorder = null;
    }
    // The buffers are cleared even when no recorder was running.
    byteArray = null;
    shortArray = null;
  }

}
