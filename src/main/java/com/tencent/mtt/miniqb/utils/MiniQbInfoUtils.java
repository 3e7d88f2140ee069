/*
 * Holds the mini browser's fixed version constants and a process-wide user-agent string, and
 * formats the constants into version strings.
 */
package com.tencent.mtt.miniqb.utils;

public class MiniQbInfoUtils {
    public static final String APP_BUILD = "2015";
    public static final String APP_RELEASE_TIME = "20181109_163844";
    public static final String APP_VERSION_UA = "02";
    public static final String APP_VERSION_REVISE = "04";

    /**
     * Stays null until setMiniQBUA is called, so getMiniQBUA returns null before then.
     */
    public static String mUA = null;

    public static String getMiniQBBuildTime() {
        return APP_RELEASE_TIME;
    }

    public static String getWholeMiniQbVersion() {
        // Joins without separators: "02" + "04" + "2015" gives "02042015", followed by the
        // release-time constant in parentheses.
        return APP_VERSION_UA + APP_VERSION_REVISE + APP_BUILD + "(" + APP_RELEASE_TIME + ")";
    }

    public static String getWholeMiniQbVersionName() {
        String prefixUA = APP_VERSION_UA;
        String subfixUA = APP_VERSION_REVISE;
        // Only one leading zero is removed from each part, so "02" and "04" become "2" and "4",
        // giving "2.4.2015".
        if (prefixUA.startsWith("0"))
            prefixUA = prefixUA.substring(1);
        if (subfixUA.startsWith("0"))
            subfixUA = subfixUA.substring(1);

        return prefixUA + "." + subfixUA + "." + APP_BUILD;
    }

    public static String getBuilderNo() {
        return APP_BUILD;
    }

    public static String getMiniQBUA() {
        return mUA;
    }

    public static void setMiniQBUA(String ua) {
        mUA = ua;
    }
}
