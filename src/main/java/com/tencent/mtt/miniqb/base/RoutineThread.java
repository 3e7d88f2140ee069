/*
 * Runs posted runnables one at a time, in posting order, on a single background HandlerThread
 * named RoutineDaemon, created on first use of the shared singleton.
 */
package com.tencent.mtt.miniqb.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class RoutineThread
{
  private static RoutineThread instance = null;
  private static Object lock = new Object();
  
  private Handler handler = null;
  
  public Looper looper = null;
  
  public static RoutineThread getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new RoutineThread();
        }
      }
    }
    return instance;
  }
  
  private RoutineThread() {
    HandlerThread td = new HandlerThread("RoutineDaemon", 11);
    td.start();
    // getLooper blocks until the new thread has prepared its looper, so the Handler is never built
    // on a null looper.
    this.looper = td.getLooper();
    this.handler = new Handler(this.looper);
  }
  
  public final boolean post(Runnable runnable) {
    return this.handler.post(runnable);
  }
}
