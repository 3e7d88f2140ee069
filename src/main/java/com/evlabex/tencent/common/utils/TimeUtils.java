package com.evlabex.tencent.common.utils;

/**
 * Formats play positions and durations given in milliseconds.
 */
public class TimeUtils {

    /**
     * "mm:ss" under an hour, else "hh:mm:ss"; a negative time counts as 0.
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }

    public static String formatDuration(float millis) {
        return formatTime((long) millis);
    }
}
