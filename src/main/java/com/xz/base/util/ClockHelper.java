/*
 * Measures wall-clock milliseconds since construction or the last reset and logs them at error
 * level under the tag "TIME". print() keeps the start time, while both printAndReset overloads
 * move it to now, so repeated calls log lap times.
 */
package com.xz.base.util;

import android.util.Log;

public class ClockHelper {
  private long mStartTime = System.currentTimeMillis();

  public void print() {
    Log.e("TIME", "time = " + (System.currentTimeMillis() - mStartTime));
  }

  public void printAndReset() {
    long time = System.currentTimeMillis();
    Log.e("TIME", "time = " + (time - mStartTime));
    mStartTime = time;
  }

  public void printAndReset(String tag) {
    long time = System.currentTimeMillis();
    Log.e("TIME", tag + ", time = " + (time - mStartTime));
    mStartTime = time;
  }
}
