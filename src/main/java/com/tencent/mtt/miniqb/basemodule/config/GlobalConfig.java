package com.tencent.mtt.miniqb.basemodule.config;

import android.content.Context;

/**
 * This class holds some global variables.
 * 
 */
public class GlobalConfig {
    /**
     * Holds process-wide static values; nothing here is synchronized.
     */
    private static Context primaryContext = null;
    private static Context secondaryContext = null;
    public static boolean enabled = false;
    public static String defaultTag = "Thisisqq";
    public static String defaultVersion = "0.0.0.0";
    public static int state = 0;
    private static boolean ready = false;
}
