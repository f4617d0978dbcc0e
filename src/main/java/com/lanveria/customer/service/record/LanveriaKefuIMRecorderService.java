/*
 * Runs microphone recording in a started service: callers send intents through the static
 * startRecordingService and stopRecordingService helpers, onStartCommand dispatches on the
 * action_type extra, and the MediaRecorder sits in a static field so static accessors can report
 * recording state, path, start time and amplitude to classes such as RecordManager. Starting picks
 * encoder and sampling rate from the format and quality flags, holds a partial wake lock and
 * broadcasts state; stopping releases the recorder, broadcasts again and stops the service. A
 * ringing or active call, a recorder error, low memory, or the estimator running out of time all
 * lead to stopRecorder.
 */
package com.lanveria.customer.service.record;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

public class LanveriaKefuIMRecorderService extends Service implements MediaRecorder.OnErrorListener {

  private KeyguardManager keyguardManager;

  private PowerManager.WakeLock wakeLock;

  /**
   * Static so the static accessors and every service instance see the same recorder; non-null
   * means recording is in progress, and each failure path sets it back to null.
   */
  private static MediaRecorder recorder = null;

  private TelephonyManager telephonyManager;
  /**
   * Path and start time of the last recording that started successfully, kept static so
   * RecordManager can pick them up again through syncWithService.
   */
  private static String recordPath = null;
  private static long recordStartTime = 0L;
  private RecordTimeEstimator timeEstimator;

  /**
   * Gates the 500 ms remaining-time loop: set by action 3, cleared by action 4, by stopRecorder
   * and at each new start; the loop stops rescheduling once it is false.
   */
  private boolean keepRecording;
  private final Handler handler = new Handler();

  private Runnable remainingTimeChecker = new Runnable() {
    @Override
    public void run() {
      // Checked again here because a run posted earlier can fire after recording has stopped.
      if (recorder != null && keepRecording) {
        checkRemainingTime();
      }
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();

    // The static recorder outlives a destroyed service instance within the process, so a new
    // instance starts from a cleared value.
    recorder = null;
    timeEstimator = new RecordTimeEstimator();
    keepRecording = false;

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // Call-state listening stays registered until onDestroy switches it to LISTEN_NONE.
    telephonyManager
        .listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

    // Keeps the CPU running while recording with the screen off; acquired only after a successful
    // start and released in onDestroy.
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
        "SoundRecorder");

    keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // 以 START_STICKY 重启时 intent 可能为 null
    Bundle bundle = intent != null ? intent.getExtras() : null;
    // Action codes match the static helpers: 1 starts with format, path, quality and size extras,
    // 2 stops, 3 starts the remaining-time loop, 4 ends it.
    if (bundle != null && bundle.containsKey("action_type")) {
      final int actionType = bundle.getInt("action_type", 0);
      switch (actionType) {
        case 1:
          startRecorder(bundle.getInt("format"), bundle.getString("path"),
              bundle.getBoolean("high_quality"), bundle.getLong("max_file_size"));
          break;

        case 2:
          stopRecorder();
          break;
        case 3:
          if (recorder != null) {
            keepRecording = true;
            handler.post(remainingTimeChecker);
          }
          break;

        case 4:
          keepRecording = false;
          if (recorder != null) {
            onRecordStopped();
          }
      }
      // Any bundle carrying action_type, including an unknown code, ends here with START_STICKY.
      return START_STICKY;
    } else {
      return super.onStartCommand(intent, flags, startId);
    }
  }

  @Override
  public void onDestroy() {
    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    if (wakeLock.isHeld()) {
      wakeLock.release();
    }
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onLowMemory() {
    // Low memory ends the recording and stops the service.
    stopRecorder();
    super.onLowMemory();
  }

  private void startRecorder(int outputfileformat, String path, boolean quality, long maxFileSize) {
    // A second start while recording is ignored, so the first path and settings stay in effect.
    if (this.recorder != null) {
      return;
    }
    timeEstimator.reset();

    // -1 means no file size cap for this call, so only free storage limits the estimate.
    if (maxFileSize != -1L) {
      timeEstimator.setFileLimit(new File(path), maxFileSize);
    }

    this.recorder = new MediaRecorder();
    this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

    if (outputfileformat != MediaRecorder.OutputFormat.THREE_GPP) {
      // Rates are in bits per second and the estimator divides by 8: 16 * 1024 gives 2048 bytes
      // per second here, 16 * 10240 gives 20480 bytes per second in the AAC branch.
      timeEstimator.setBitRate(16 * 1024);
      this.recorder.setAudioSamplingRate(quality ? 16000 : 8000);
      this.recorder.setOutputFormat(outputfileformat);
      this.recorder.setAudioEncoder(quality ? MediaRecorder.AudioEncoder.AMR_WB : MediaRecorder.AudioEncoder.AMR_NB);
    } else {
      timeEstimator.setBitRate(16 * 10240);
      this.recorder.setAudioSamplingRate(quality ? 44100 : 22050);
      this.recorder.setOutputFormat(outputfileformat);
      this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    }

    this.recorder.setOutputFile(path);

    this.recorder.setOnErrorListener(this);

    // 错误码：2 操作失败，3 通话中
    try {
      this.recorder.prepare();
    } catch (IOException exception) {
      broadcastError(2);

      // Reset and release free the native recorder before the field is cleared, so a later start
      // can build a fresh one.
      this.recorder.reset();
      this.recorder.release();

      this.recorder = null;
      return ;
    }

    try {
      this.recorder.start();
    } catch (RuntimeException exception) {
      // A start failure while the audio mode is MODE_IN_CALL is reported with the in-call code,
      // anything else with the general failure code.
      AudioManager audioMngr = (AudioManager) getSystemService(AUDIO_SERVICE);

      boolean isInCall = (audioMngr.getMode() == AudioManager.MODE_IN_CALL);

      if (isInCall) {
        broadcastError(3);
      } else {
        broadcastError(2);
      }

      this.recorder.reset();
      this.recorder.release();

      this.recorder = null;
      return ;
    }

    // Only a fully started recorder publishes its path and start time.
    recordPath = path;
    recordStartTime = System.currentTimeMillis();
    wakeLock.acquire();

    keepRecording = false;

    // Receivers get is_recording true.
    broadcastState();

    onRecordStopped();
  }

  private void stopRecorder() {
    if (recorder != null) {
      keepRecording = false;
      try {
        // MediaRecorder.stop throws RuntimeException when no valid audio was captured; it is
        // ignored so the recorder is still released.
        recorder.stop();
      } catch (RuntimeException exception) {
      }
      recorder.release();

      recorder = null;

      broadcastState();

      stopForegroundNotification();
    }
    // Runs even when nothing was recording, so a stop request always ends the service; onDestroy
    // then drops the wake lock and the call listener.
    stopSelf();
  }

  private void onRecordStopped() {
  }

  private void notifyRemainingMinutes(int minutes) {
    if (keyguardManager.inKeyguardRestrictedInputMode()) {
      return;
    }
  }

  private void stopForegroundNotification() {
    stopForeground(true);
  }

  private void broadcastState() {
    Intent intent = new Intent(ACTION_BROADCAST_STATE);

    intent.putExtra("is_recording", recorder != null);
    sendBroadcast(intent);
  }

  private void broadcastError(int error) {
    // Errors go out on the same action as state changes, so receivers tell them apart by the
    // error_code extra versus is_recording.
    Intent intent = new Intent(ACTION_BROADCAST_STATE);
    intent.putExtra("error_code", error);
    sendBroadcast(intent);
  }

  @Override
  public void onError(MediaRecorder mr, int what, int extra) {
    // Any recorder error is reported as the general failure code before stopping.
    broadcastError(2);
    stopRecorder();
  }

  private void checkRemainingTime() {
    // One poll of the loop: zero or fewer seconds left stops the recording; within 30 minutes,
    // unless the file cap is the tighter limit, the minutes are rounded up, e.g. 61 seconds gives
    // ceil(1.02) = 2; the next poll follows 500 ms later while still recording and wanted.
    long remainingSeconds = timeEstimator.estimateRemainingSeconds();

    if (remainingSeconds <= 0L) {
      stopRecorder();
      return;
    }

    if ((remainingSeconds <= 30 * 60)
        && (timeEstimator.getStatus() != RecordTimeEstimator.FILE_LIMIT_REACHED)) {
      notifyRemainingMinutes((int) Math.ceil(remainingSeconds / 60.0));
    }

    if ((recorder != null) && (keepRecording)) {
      handler.postDelayed(remainingTimeChecker, 500L);
    }
  }

  private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      // Ringing or off-hook both end the recording.
      if (state != TelephonyManager.CALL_STATE_IDLE) {
        stopRecorder();
      }
    }
  };

  public static final String ACTION_BROADCAST_STATE = "com.android.soundrecorder.broadcast";

  public static boolean isRecording() {
    return recorder != null;
  }

  public static String getRecordPath() {
    return recordPath;
  }

  public static long getRecordStartTime() {
    return recordStartTime;
  }

  /**
   * Sends action 1 with the extras startRecorder reads; the recorder is created only when the
   * service handles the intent, so isRecording stays false until then.
   */
  public static void startRecordingService(Context context, int outputFormat, String path,
                                           boolean quality,
                                           long maxFileSize) {
    Intent service = new Intent(context, LanveriaKefuIMRecorderService.class);
    service.putExtra("action_type", 1);
    service.putExtra("format", outputFormat);
    service.putExtra("path", path);
    service.putExtra("high_quality", quality);
    service.putExtra("max_file_size", maxFileSize);
    context.startService(service);
  }

  public static double getAmplitude() {
    if (recorder != null) {
      try {
        // getMaxAmplitude reports the peak since the previous call, up to 32767, so dividing by
        // 2700 gives about 0 to 12.1; an IllegalStateException yields 0.
        return recorder.getMaxAmplitude() / 2700.0;
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  public static void stopRecordingService(Context context) {
    Intent service = new Intent(context, LanveriaKefuIMRecorderService.class);
    service.putExtra("action_type", 2);
    context.startService(service);
  }
}
