/*
 * Client-side controller for voice clips: it picks a file in the voice directory, asks the
 * recorder service to record into it, tracks elapsed time and a playback MediaPlayer, and reports
 * state changes and errors to an optional listener. Recording itself happens in
 * LanveriaKefuIMRecorderService, so this class reaches it through intents and reads its static
 * state; syncWithService adopts a recording already running there. stopAll runs before each start
 * and on player errors or completion, so a new start first ends any recording or playback.
 */
package com.lanveria.customer.service.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.customer.service.utils.IMFileHelper;

import java.io.File;
import java.io.IOException;

/**
 * 用于该模块的音频保存、播放、录制等
 */
public class RecordManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

  public static final int ERROR_OPERATION_FAILED = 1;

  public static final int IDLE_STATE = 0;
  public static final int RECORDING_STATE = 1;
  public static final int PLAYING_STATE = 2;
  private Context context;//上下文对象由外部传入

  /**
   * Changes go through setState, except in syncWithService, which sets RECORDING_STATE directly
   * without notifying.
   */
  private int state = IDLE_STATE;
  private RecordListener listener = null;

  private long startTime = 0L;
  /**
   * Whole seconds of the last stopped recording, at least 1 once a stop was measured; 0 means none
   * measured since reset.
   */
  private int elapsedSeconds = 0;

  private File sampleFile = null;
  private File sampleDir = null;
  private MediaPlayer mediaPlayer = null;

  public RecordManager(Context context) {
    this.context = context;

    File sampleDir = IMFileHelper.getVoiceDir(context);
    // A null directory is only logged; createTempFile then falls back to the system temp
    // directory.
    if (sampleDir != null) {
      if (!sampleDir.exists()) {
        sampleDir.mkdirs();
      }
    } else {
      Log.e("lanveria_kefy", "__________LanveriaKefuIMRecorder sdcard is not exist");
    }
    this.sampleDir = sampleDir;

    syncWithService();
  }

  public boolean syncWithService() {
    // A recording running in the service wins: its start time and path replace local values, so a
    // newly built manager shows the live recording.
    if (LanveriaKefuIMRecorderService.isRecording()) {
      this.state = RECORDING_STATE;
      this.startTime = LanveriaKefuIMRecorderService.getRecordStartTime();

      this.sampleFile = new File(LanveriaKefuIMRecorderService.getRecordPath());

      return true;
    }

    // Local state says recording but the service has none, so false is returned.
    if (this.state == RECORDING_STATE) {
      return false;
    }

    // Otherwise true when there is no sample yet or the sample has a measured length; a sample
    // with zero elapsed seconds gives false.
    return (this.sampleFile == null) || (this.elapsedSeconds != 0);
  }

  // 当前录音音量
  public double getAmplitude() {
    if (this.state != RECORDING_STATE) {
      return 0;
    }

    return LanveriaKefuIMRecorderService.getAmplitude();
  }

  public void setListener(RecordListener listener) {
    this.listener = listener;
  }

  public int getState() {
    return this.state;
  }

  public File getSampleFile() {
    return this.sampleFile;
  }

  /**
   * 重命名音频文件
   *
   * @param fileName 重命名该音频文件
   */
  public void renameRecording(String fileName) {
    // Renaming is refused with no file, during recording or playback, or for an empty name.
    if (this.sampleFile == null) {
      return;
    }

    if ((this.state == RECORDING_STATE) || (this.state == PLAYING_STATE)) {
      return;
    }

    if (TextUtils.isEmpty(fileName)) {
      return;
    }

    String oldFilePath = this.sampleFile.getAbsolutePath();

    // Keeps the old extension, e.g. /voice/recording123.amr renamed to abc becomes /voice/abc.amr;
    // the old path must contain a dot, since lastIndexOf returning -1 makes substring throw.
    String ext = oldFilePath
        .substring(oldFilePath.lastIndexOf('.'));

    File newFile = new File(this.sampleFile.getParent() + "/" + fileName + ext);

    if (TextUtils.equals(oldFilePath, newFile.getAbsolutePath())) {
      return;
    }

    // On a failed rename the old file stays in use.
    if (this.sampleFile.renameTo(newFile)) {
      this.sampleFile = newFile;
    }
  }

  public void reset() {
    // Stops any recording or playback first, then forgets the sample and resolves the voice
    // directory again.
    stopAll();

    this.elapsedSeconds = 0;
    this.sampleFile = null;
    this.state = IDLE_STATE;
    File sampleDir = IMFileHelper.getVoiceDir(context);

    if (sampleDir != null && !sampleDir.exists()) {
      sampleDir.mkdirs();
    }

    this.sampleDir = sampleDir;

    // Listeners get IDLE_STATE even when the state already was idle, unlike with setState.
    notifyStateChanged(IDLE_STATE);
  }


  /**
   * 开启录制音频
   *
   * @param recorderType    录制格式
   * @param recorderTag     录制音频名称
   * @param recorderFileExt 录制文件的格式
   * @param recorderHight   是否为高品质
   * @param limitSize       文件大小上限，-1 表示不限制
   */
  public void startRecording(int recorderType, String recorderTag, String recorderFileExt, boolean recorderHight, long limitSize) {
    Log.d("lanveria_kefu", "startRecording record name=" + recorderTag);
    stopAll();
    // An existing sample file is reused, so recording again without reset writes into the same
    // path.
    if (this.sampleFile == null) {
      try {
        // The name is recording plus a random part plus the extension, then renamed to the tag.
        this.sampleFile = File.createTempFile("recording", recorderFileExt, this.sampleDir);
        Log.d("lanveria_kefu", "startRecording old mSampleFile path=" + this.sampleFile.getAbsolutePath());
        //对临时文件先重命名，方便控制音频文件在同一级目录唯一性
        renameRecording(recorderTag);
      } catch (IOException e) {
        notifyError(ERROR_OPERATION_FAILED);
        return;
      }
    }
    Log.d("lanveria_kefu", "startRecording new mSampleFile path=" + this.sampleFile.getAbsolutePath());
    LanveriaKefuIMRecorderService.startRecordingService(this.context, recorderType,
      this.sampleFile.getAbsolutePath(), recorderHight, limitSize);
    // Local start time read by saveElapsedTime; the state field is not changed here.
    this.startTime = System.currentTimeMillis();
  }

  /**
   * 停止录制并计算音频录制时长
   */
  public void saveElapsedTime() {
    // Works only once the service has created its recorder; before that, or after it stopped,
    // nothing is measured.
    if (LanveriaKefuIMRecorderService.isRecording()) {
      // The stop is an intent, so the service stops the recorder after this returns.
      LanveriaKefuIMRecorderService.stopRecordingService(this.context);
      // Whole seconds rounded down with a floor of 1: 1900 ms gives 1, and 400 ms gives 0, which
      // becomes 1.
      this.elapsedSeconds = ((int) ((System.currentTimeMillis() - this.startTime) / 1000L));
      if (this.elapsedSeconds == 0) {
        this.elapsedSeconds = 1;
      }
    }
  }

  /**
   * 停止播放音频
   */
  public void stopPlayback() {
    if (this.mediaPlayer == null) {
      return;
    }

    this.mediaPlayer.stop();
    this.mediaPlayer.release();
    this.mediaPlayer = null;

    // setState notifies only when the state actually changes.
    setState(IDLE_STATE);
  }

  /**
   * 停止音频的录制与播放
   */
  public void stopAll() {
    saveElapsedTime();
    stopPlayback();
  }


  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    stopAll();
    notifyError(ERROR_OPERATION_FAILED);

    // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
    return true;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    stopAll();
  }

  public void setState(int state) {
    if (state == this.state) {
      return;
    }

    this.state = state;
    notifyStateChanged(state);
  }

  private void notifyStateChanged(int state) {
    if (this.listener != null) {
      this.listener.onStateChanged(state);
    }
  }

  public void notifyError(int error) {
    if (this.listener != null) {
      this.listener.onError(error);
    }
  }

  public interface RecordListener {
    void onStateChanged(int state);

    void onError(int error);
  }
}
