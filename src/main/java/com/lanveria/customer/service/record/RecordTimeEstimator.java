/*
 * Estimates how many seconds of audio still fit, from free external storage and an optional file
 * size cap, at a byte rate set by setBitRate. Each estimate takes the smaller of the two limits
 * and records which one it was in status, which the recorder service checks before warning.
 * setBitRate must run before estimating, since both limits divide by the rate.
 */
package com.lanveria.customer.service.record;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class RecordTimeEstimator {
  public static final int FILE_LIMIT_REACHED = 1;
  public static final int STORAGE_LIMIT_REACHED = 2;
  /**
   * Time the free block count was last seen to change; -1 after reset means unset, so the next
   * estimate records the current time.
   */
  private long lastBlocksChangeTime;
  private long availableBlocksBak;
  private int bitRate;
  private int status = 0;

  private File file;
  private long maxBytes;
  /**
   * Same tracking for the recorded file's size.
   */
  private long lastFileSizeChangeTime;
  private long lastFileSize;

  public void setFileLimit(File file, long maxBytes)
  {
    this.file = file;
    this.maxBytes = maxBytes;
  }

  public void reset()
  {
    this.status = 0;
    this.lastBlocksChangeTime = -1L;
    this.lastFileSizeChangeTime = -1L;
  }

  public long estimateRemainingSeconds()
  {
    long now = System.currentTimeMillis();

    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

    // Keeps 32 blocks in reserve, matching hasSpace; a negative result is clamped to 0.
    long availableBlocks = stat.getAvailableBlocks() - 32;
    long blockSize = stat.getBlockSize();

    if (availableBlocks < 0L) {
      availableBlocks = 0L;
    }

    if ((this.lastBlocksChangeTime == -1L) || (availableBlocks != this.availableBlocksBak)) {
      this.lastBlocksChangeTime = now;
      this.availableBlocksBak = availableBlocks;
    }
    Log.d("lanveria_kefu", "startRecording timeRemaining= blocks" + availableBlocks * blockSize);
    // Seconds of storage left at the byte rate: 968 free blocks of 4096 bytes at 2048 bytes per
    // second give 1936 seconds, then minus seconds since free space last changed.
    long timeRemaining = availableBlocks * blockSize / this.bitRate;
    Log.d("lanveria_kefu", "startRecording timeRemaining= result" + timeRemaining);
    timeRemaining -= (now - this.lastBlocksChangeTime) / 1000L;

    // With no file cap, storage is the only limit and status says so.
    if (this.file == null) {
      this.status = STORAGE_LIMIT_REACHED;
      return timeRemaining;
    }
    File tempFile = new File(this.file.getAbsolutePath());
    long fileSize = tempFile.length();
    Log.d("lanveria_kefu", "startRecording timeRemaining= fileSize" + fileSize);
    if ((this.lastFileSizeChangeTime == -1L) || (fileSize != this.lastFileSize)) {
      this.lastFileSizeChangeTime = now;
      this.lastFileSize = fileSize;
    }
    long timeRemaining2 = (this.maxBytes - fileSize) / this.bitRate;

    Log.d("lanveria_kefu", "startRecording timeRemaining= result2" + timeRemaining2+";mFileSizeChangedTime="+lastFileSizeChangeTime);
    // Cap seconds minus time since the file last grew, minus 1 more: a 1048576-byte cap with 24576
    // bytes written at 2048 bytes per second gives 500, then 499 when the size just changed.
    timeRemaining2 -= (now - this.lastFileSizeChangeTime) / 1000L + 1L;

    // Equal limits count as the file limit.
    this.status = ((timeRemaining < timeRemaining2) ? STORAGE_LIMIT_REACHED : FILE_LIMIT_REACHED);

    return Math.min(timeRemaining, timeRemaining2);
  }

  public int getStatus() {
    return this.status;
  }

  public boolean hasSpace() {
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

    return stat.getAvailableBlocks() > 32L;
  }

  public void setBitRate(int bitRate) {
    // Stored as bytes per second: 16384 bits becomes 2048.
    this.bitRate = (bitRate / 8);
  }
}
