/*
 * Static helpers over PackageManager and Context for package lookups. getInstallState builds on
 * getPackageInfo to compare an archive's version code with the installed one. The other methods
 * tell whether this app is one of two fixed browser packages, what its package name is, and
 * whether it answers the home intent. Failures are swallowed and turned into null, "" or false.
 */
package com.tencent.mtt.miniqb.basemodule.info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class PackageUtils {
    public static PackageInfo getPackageInfo(String str, Context activity, int flag) {
        if (activity == null || TextUtils.isEmpty(str)) {
            return null;
        }
        PackageManager pacmanager = activity.getPackageManager();
        PackageInfo info = null;
        try {
            // Any lookup failure, including a package that is not installed, leaves info null.
            info = pacmanager.getPackageInfo(str, flag);
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * 0 when the package of the given archive is not installed, 1 when the installed version
     * code equals the archive's, 2 when another version is installed.
     */
    public static int getInstallState(PackageInfo archiveInfo, Context context) {
        if (archiveInfo == null)
            return 0;
        PackageInfo installed = getPackageInfo(archiveInfo.packageName, context, 0);
        if (installed == null)
            return 0;
        // For example, archive version code 5 against installed 5 gives 1, and against installed 4
        // gives 2.
        return installed.versionCode == archiveInfo.versionCode ? 1 : 2;
    }

    public static boolean isBrowserPackage(Context context) {
        if (context == null || context.getApplicationContext().getPackageName() == null) {
            return false;
        }
        // Compares the application context's package name exactly against two fixed names.
        if (TextUtils.equals("com.tencent.mtt", context.getApplicationContext().getPackageName()) || TextUtils.equals("com.android.browser", context.getApplicationContext().getPackageName())) {
            return true;
        }
        return false;
    }

    public static String getPackageName2(Context context) {
        String packageName = "";
        try {
            // A null context throws here and is caught, which gives the empty string.
            return context.getPackageName();
        } catch (Exception e) {
            return packageName;
        }
    }

    public static boolean isDefaultLauncher(Context context) {
        try {
            // Lists every activity that answers a MAIN intent in the HOME category. The method
            // returns true if any of them belongs to this app, compared without case.
            List<ResolveInfo> resolveList = context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 65536);
            String currentPackageName = context.getApplicationContext().getPackageName();
            for (ResolveInfo item : resolveList) {
                if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equalsIgnoreCase(item.activityInfo.packageName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
