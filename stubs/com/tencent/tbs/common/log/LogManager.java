// Stand-in for the web core's log manager (com.tencent.tbs.common.log.LogManager), which
// logging.Logger finds by name on the app's class path: it writes each record to Android's log.
package com.tencent.tbs.common.log;

import android.util.Log;

public class LogManager {

    private static final String TAG = "LogManager";

    private static String format(String format, Object[] args) {
        try {
            return args == null || args.length == 0 ? format : String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }

    public static void logReport(long time, long elapsed, int code, char[] data) {
        Log.i(TAG, "report " + code + " at " + time + " (" + elapsed + " ms): " + (data != null ? new String(data) : ""));
    }

    public static void logHeader(String key, String value) {
        Log.i(TAG, "header " + key + "=" + value);
    }

    public static void logPreference(String key, String value) {
        Log.i(TAG, "preference " + key + "=" + value);
    }

    public static void logL1(int code, String format, Object[] args) {
        Log.i(TAG, "L1 " + code + " " + format(format, args));
    }

    public static void logL2(int code, String format, Object[] args) {
        Log.d(TAG, "L2 " + code + " " + format(format, args));
    }

    public static void logL3(char operation, int code, String format, Object[] args) {
        Log.v(TAG, "L3 " + operation + " " + code + " " + format(format, args));
    }

    public static void logException(String message) {
        Log.w(TAG, message);
    }
}
