/*
 * Keeps the process-wide application Context, which init captures once, and hands it out through
 * three getters that all return that same value; until init runs they return null. init also
 * passes the package name and versionCode to ReportParams. The remaining members are plain public
 * defaults and getters that forward the version name or return the channel field.
 */
package com.tencent.mtt.miniqb.basemodule.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mtt.miniqb.basemodule.info.ReportParams;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

public class AppContext {
    private static Context appContext = null;
    private static Context cachedContext = null;
    public static boolean enabled = false;
    public static String defaultTag = "Thisisqq";
    public static String channel = "0";

    public static Context getAppContext() {
        return appContext;
    }

    public static void init(Context context) {
        // Stores the application context rather than the caller's, so an Activity passed in is not
        // held by this static field.
        appContext = context.getApplicationContext();

        try {
            ApplicationInfo info = appContext.getApplicationInfo();
            PackageManager pm = appContext.getPackageManager();
            // Flags 0 asks only for basic package data; versionCode is reported as a decimal
            // string, e.g. 312 becomes "312". A NameNotFoundException skips the report but leaves
            // the context already set.
            PackageInfo pi = pm.getPackageInfo(info.packageName, 0);
            ReportParams.setAppSource(info.packageName, Integer.toString(pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getApplication() {
        return appContext;
    }

    /**
     * The module's own version name, e.g. "2.4.2015".
     */
    public static String getVersionName() {
        return MiniQbInfoUtils.getWholeMiniQbVersionName();
    }

    public static String getChannel() {
        return channel;
    }
}
