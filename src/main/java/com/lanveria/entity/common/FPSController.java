package com.lanveria.entity.common;

import android.os.SystemClock;

/**
 * 控制帧率
 */
public class FPSController {

  private static class Mean {

    private boolean full; // 是否有足够的数据

    private int index = 0; // 当前数据索引

    private int count; // 数据总数

    private long[] data; // 数据

    public Mean(int count) {
      this.count = count;
      this.data = new long[count];
    }

    /**
     * Ring buffer: once full, each add overwrites the oldest sample.
     */
    public void add(long d) {
      if (this.index == data.length) { // 重置索引
        index = 0;
      }

      data[index] = d; // 存入数据
      index++; // 索引递增

      if (index == this.data.length) { // 填满数据
        full = true;
      }
    }

    /**
     * Clearing only resets the flags; old samples stay in the array but are ignored until a full
     * set of count new ones is written.
     */
    public void clear() {
      full = false;
      index = 0;
    }

    /**
     * Returns 0 until count samples exist, and callers treat 0 as no estimate.
     */
    public long get() {
      if (!full) { // 数据不足
        return 0;
      }

      long sum = 0; // 求和

      for (int i = 0; i < this.count; i++) {
        sum += data[i];
      }

      return sum / count;
    }

  }

  private static int fps = 60; // 期望的帧率，该值不能超过屏幕最大刷新率

  private static boolean sleep = true; // 是否需要控制帧率

  private static Mean mean = new Mean(30); // 用于统计每帧的耗时

  private static long lastTime = 0;

  /**
   * Frame budget in nanoseconds: 1000000000 / 60 = 16666666.
   */
  private static int frameBudgetNanos = 1000000000 / fps; // 每帧允许的时间

  /**
   * 画面重绘回调
   */
  public static void onDrawFrame() {
    if (!sleep) { // 不需要控制帧率
      return;
    }

    long time = System.nanoTime() - lastTime; // 本帧耗时

    // The cast to int overflows if a frame takes more than about 2.1 seconds, e.g. the first frame
    // when lastTime is still 0.
    mean.add((int) time); // 统计平均耗时

    time = mean.get();

    // Sleeping on the 30-frame average rather than the last frame smooths the pacing; at 30 fps,
    // frameBudgetNanos is 33333333 and an average of 20000000 gives a 13 ms sleep.
    if (time > 0 && frameBudgetNanos > time) { // 耗时小于预期
      SystemClock.sleep((frameBudgetNanos - time) / 1000000); // 休眠剩余的毫秒数
    }

    // Taken after the sleep, so the next measured frame time includes this frame's sleep.
    lastTime = System.nanoTime(); // 重置计时
  }

  /**
   * Surface初始化完毕后的回调
   */
  public static void onSurfaceCreated() {
    mean.clear();
    lastTime = System.nanoTime();
  }

  /**
   * 设置期望的帧率
   */
  public static void setFPS(int fps) {
    if (fps <= 0) {
      fps = 60;
    }

    // At 60 or above no pacing is applied, and frameBudgetNanos is still updated.
    if (fps >= 60) { // 期望帧率大于等于屏幕刷新率，无需控制帧率
      sleep = false;
    } else {
      sleep = true;
    }

    FPSController.fps = fps;

    frameBudgetNanos = 1000000000 / fps;
  }

}
