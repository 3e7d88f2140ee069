/*
 * Keeps one static session. start stores its tag and sets both the start and last times to the
 * current millis, while reset puts both times back to -1, meaning no session.
 */
package com.tencent.mtt.miniqb.basemodule.info;

public class SessionTimer {
    private static String sessionTag;
    private static long startTime;
    private static long lastTime;

    static {
        startTime = -1;
        lastTime = -1;
    }

    public static void reset() {
        startTime = -1;
        lastTime = -1;
    }

    public static void start(String sessionTag2) {
        sessionTag = sessionTag2;
        long now = System.currentTimeMillis();
        startTime = now;
        lastTime = now;
    }
}
