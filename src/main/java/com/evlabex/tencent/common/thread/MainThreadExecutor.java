/*
 * Runs each submitted task later on the main thread by posting it to a handler bound to the main
 * looper.
 */
package com.evlabex.tencent.common.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 在主线程执行任务的Executor
 */

public class MainThreadExecutor implements Executor {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
