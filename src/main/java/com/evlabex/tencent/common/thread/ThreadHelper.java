package com.evlabex.tencent.common.thread;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared worker looper and one shared pool for short background jobs.
 */
public class ThreadHelper {

    private static HandlerThread looperThread = null;

    private static ExecutorService executor = null;

    public static abstract class ThreadTask implements Runnable {
    }

    public static synchronized Looper getLooper() {
        if (looperThread == null) {
            looperThread = new HandlerThread("miniqb_worker");
            looperThread.start();
        }
        return looperThread.getLooper();
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public static void execute(Runnable task) {
        getExecutor().execute(task);
    }
}
