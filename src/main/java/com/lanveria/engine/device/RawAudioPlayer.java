/*
 * Plays raw PCM through Android's streaming AudioTrack, and each caller holds its track in an
 * AudioPlayerParam handle obtained from create. getSupportParam reports which combinations of
 * rate, channels and sample size the device accepts, along with their minimum buffer sizes. start
 * builds and plays a track for one of these combinations, write feeds it samples, and stop
 * releases it and clears the handle.
 */
package com.lanveria.engine.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class RawAudioPlayer {
  public class AudioPlayerParam {
    public AudioTrack mTrack = null;
  }

  public static void Init() {

  }

  private static final int PCM_8BIT = 8;

  private static final int PCM_16BIT = 16;

  private static final int CHANNEL_MONO = 1;

  private static final int CHANNEL_STEREO = 2;

  /**
   * AudioPlayerParam is an inner class, so this outer instance exists only to construct handles.
   */
  private static RawAudioPlayer s_Player = new RawAudioPlayer();

  public static AudioPlayerParam create() {
    return s_Player.new AudioPlayerParam();
  }

  public static ArrayList<RawAudioParam> getSupportParam() {
    ArrayList<RawAudioParam> arrayList = new ArrayList<RawAudioParam>();
    // Probes all 20 combinations of these 5 rates, 2 channel layouts and 2 encodings; a
    // non-positive minimum buffer size marks a combination as unsupported, and it is dropped.
    final int[] sampleRates = new int[] {8000, 11025, 16000, 22050, 44100};
    final int[] channelCfgs =
        new int[] {AudioFormat.CHANNEL_OUT_MONO, AudioFormat.CHANNEL_OUT_STEREO};
    final int[] bitsPerSamples = new int[] {AudioFormat.ENCODING_PCM_8BIT,
        AudioFormat.ENCODING_PCM_16BIT};
    for (int sampleRate : sampleRates) {
      for (int channelCfg : channelCfgs) {
        for (int bitsPerSample : bitsPerSamples) {
          int minBufferSize =
              AudioTrack.getMinBufferSize(sampleRate, channelCfg, bitsPerSample);
          if (minBufferSize > 0) {
            RawAudioParam param = new RawAudioParam();
            param.sampleRate = sampleRate;
            param.channels =
                channelCfg == AudioFormat.CHANNEL_OUT_MONO ? CHANNEL_MONO : CHANNEL_STEREO;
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

  public static boolean start(AudioPlayerParam param, int sampleRate, int channels,
      int bitsPerSample, int minBufferSize) {
    int channelCfg = CHANNEL_STEREO == channels ? AudioFormat.CHANNEL_OUT_STEREO
        : AudioFormat.CHANNEL_OUT_MONO;
    int audioFormat = AudioFormat.ENCODING_PCM_8BIT;
    if (PCM_16BIT == bitsPerSample) {
      // 16-bit samples take two bytes each, so an odd byte count is rejected; any bitsPerSample
      // other than 16 falls back to 8-bit.
      if (minBufferSize % 2 != 0) return false;
      audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    }
    try {
      param.mTrack =
          new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelCfg, audioFormat,
              minBufferSize, AudioTrack.MODE_STREAM);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return false;
    }
    // A track that fails to initialise is released and the handle cleared, so no half-built track
    // is left in the handle.
    if (param.mTrack.getState() != AudioTrack.STATE_INITIALIZED) {
      param.mTrack.release();
      param.mTrack = null;
      return false;
    }
    try {
      param.mTrack.play();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      param.mTrack.release();
      param.mTrack = null;
      return false;
    }

    return true;
  }

  public static void stop(AudioPlayerParam param, boolean stopImmed) {
    try {
      // Pausing and flushing first drops queued samples; without this, stop lets the data already
      // written play out.
      if (stopImmed) {
        param.mTrack.pause();
        param.mTrack.flush();
      }
      param.mTrack.stop();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } finally {
      // Runs in finally, so the track is released and the handle emptied even when stopping threw.
      param.mTrack.release();
      param.mTrack = null;
    }
  }

  public static void write(AudioPlayerParam param, byte[] data) {
    param.mTrack.write(data, 0, data.length);
  }

  public static void write(AudioPlayerParam param, short[] data) {
    param.mTrack.write(data, 0, data.length);
  }

}
