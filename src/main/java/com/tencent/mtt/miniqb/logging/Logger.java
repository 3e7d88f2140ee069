/*
 * Forwards log calls by reflection to a LogManager class that may be absent, and sends tagged
 * lines to FileLogger. The static block looks up the class and its methods once. If the class or a
 * method is missing, the methods resolved before the failure stay usable and the rest stay null.
 * Each forwarding call does nothing when its Method is null and swallows whatever the invoked
 * method throws.
 */
package com.tencent.mtt.miniqb.logging;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * 通过反射调用LogManager的日志上报功能
 *
 */
public class Logger {

    private static Class<?> logManagerClass = null;

    private static Method logReportMethod = null;
    private static Method logHeaderMethod = null;
    private static Method logPreferenceMethod = null;
    private static Method logL1Method = null;
    private static Method logL2Method = null;
    private static Method logL3Method = null;
    private static Method logExceptionMethod = null;

    static {
        try {
            logManagerClass = Class.forName("com.tencent.tbs.common.log.LogManager");
            if (logManagerClass != null) {
                // The parameter types must match LogManager's signatures exactly; logL3, for
                // example, takes a char, an int, a String and an Object array. A mismatch throws
                // NoSuchMethodException, which leaves that lookup and every later one null.
                logReportMethod = logManagerClass.getMethod("logReport", new Class<?>[]{Long.TYPE, Long.TYPE, Integer.TYPE, char[].class});
                logHeaderMethod = logManagerClass.getMethod("logHeader", new Class<?>[]{String.class, String.class});
                logPreferenceMethod = logManagerClass.getMethod("logPreference", new Class<?>[]{String.class, String.class});
                logL1Method = logManagerClass.getMethod("logL1", new Class<?>[]{Integer.TYPE, String.class, Object[].class});
                logL2Method = logManagerClass.getMethod("logL2", new Class<?>[]{Integer.TYPE, String.class, Object[].class});
                logL3Method = logManagerClass.getMethod("logL3", new Class<?>[]{Character.TYPE, Integer.TYPE, String.class, Object[].class});
                logExceptionMethod = logManagerClass.getMethod("logException", new Class<?>[]{String.class});
            }
        } catch (Throwable e) {
            // The failure is only written to logcat; the class still loads, and the calls simply
            // do nothing.
            Log.e("LogManager", "LogManager in miniqb:" + e.getMessage());
        }
    }

    public static void logWithChar(char operation, int value, String extData, Object... extra) {
        try {
            if (logL3Method != null) {
                // The extra array is passed as a single argument so that it fills the Object[]
                // parameter; the null receiver relies on these being static methods.
                logL3Method.invoke(null, operation, value, extData, extra);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Both numbered reports and level logs go through here, with the level passed on unchanged.
     */
    public static void logWithLevel(int level, String extData, Object... extra) {
        try {
            if (logL1Method != null) {
                logL1Method.invoke(null, level, extData, extra);
            }
        } catch (Throwable e) {

        }
    }


    /**
     * log(String) and logError both route here, so plain messages end up in the exception log.
     */
    public static void logException(String extData) {
        try {
            if (logExceptionMethod != null) {
                logExceptionMethod.invoke(null, extData);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * A numbered report, e.g. report(28003, "URL=%s", url), logged at that level.
     */
    public static void report(int code, String format, Object... args) {
        logWithLevel(code, format, args);
    }

    public static void log(char operation, int value, String extData, Object... extra) {
        logWithChar(operation, value, extData, extra);
    }

    public static void log(int level, String extData, Object... extra) {
        logWithLevel(level, extData, extra);
    }

    /**
     * A tagged line for the local log file.
     */
    public static void log(String tag, String message) {
        // The message is passed as the argument to "%s", so percent signs inside it are not read
        // as format codes.
        FileLogger.log(tag, "%s", message);
    }

    public static void log(String message) {
        logException(message);
    }

    public static void logError(String message) {
        logException(message);
    }
}
