package com.tencent.mtt.miniqb.uifw2.monitor.perf.frame;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures the frame rate of one tagged animation: start() when it begins, stop(frames) with the
 * number of frames drawn when it ends.
 */
public class FrameTimer {
    private final String tag;
    private long startTime = -1;

    public FrameTimer(String tag) {
        this.tag = tag;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    /** Returns the frames per second since start(), or -1 if it was not started. */
    public float stop(long frames) {
        if (startTime < 0) {
            return -1;
        }
        // At least 1 ms, so a stop within the same millisecond does not divide by zero.
        long elapsed = Math.max(1, SystemClock.uptimeMillis() - startTime);
        // Reset, so a second stop without start returns -1.
        startTime = -1;
        // 60 frames in 1000 ms give 60 fps.
        float fps = frames * 1000f / elapsed;
        Log.d("FrameTimer", tag + ": " + frames + " frames in " + elapsed + " ms (" + fps + " fps)");
        return fps;
    }
}
