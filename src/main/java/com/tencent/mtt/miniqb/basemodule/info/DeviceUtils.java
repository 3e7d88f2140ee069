/*
 * Device and display queries: SDK level, dp-to-pixel conversion, screen size, density and
 * orientation, tablet detection and status bar height. It also looks up CPU features in
 * /proc/cpuinfo and reads the Wi-Fi MAC address, optionally encrypted through CryptoUtils. Several
 * results are cached in static fields on first use and never refreshed, so a value read through
 * the first Context passed in serves all later callers. isTablet builds on getScreenWidth,
 * getScreenHeight and getScreenDensityDpi, and calcStatusBarHeight falls back on dpToPx.
 */
package com.tencent.mtt.miniqb.basemodule.info;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.evlabex.tencent.common.utils.CryptoUtils;
import com.tencent.mtt.miniqb.basemodule.config.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

public class DeviceUtils {
    /**
     * Must stay declared above isPreHoneycomb. Static fields initialize in textual order, and if
     * this -1 initializer ran after getSdkVersion had filled the cache, the cache would be reset.
     */
    private static int sdkVersion = -1;
    private static boolean tabletChecked = false;
    private static boolean tablet = false;
    /**
     * Evaluated once at class initialization; API level 11 is Honeycomb, so this is true on API 10
     * and below.
     */
    public static boolean isPreHoneycomb = (getSdkVersion() < 11);
    private static int statusBarHeight = -1;
    private static float density = -1;
    private static float cachedDensityDpi = -1;


    public static int getSdkVersion() {
        if (-1 == sdkVersion) {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return sdkVersion;
    }

    /**
     * Density is read from the first non-null context and cached; a null context returns 0. Adding
     * 0.5 before truncating rounds to nearest for positive values: 11dp at density 1.5 gives 16.5
     * + 0.5 = 17.
     */
    public static int dpToPx(float dp, Context context) {
        int px = 0;
        if (context != null) {
            if (density == -1 && context != null) {
                density = context.getResources().getDisplayMetrics().density;
            }
            if (density != -1) {
                px = (int) (dp * density + 0.5);
            }

        }
        return px;
    }

    /**
     * Models matching the hard-coded name check always report false.
     */
    public static boolean isNormalWindow(Window window) {
        if (Build.MODEL.contains("MediaPad 10")) {
            return false;
        }

        // FLAG_FULLSCREEN has the value 1024, so this is true exactly when the fullscreen bit is
        // clear.
        return ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 1024);
    }

    /**
     * @param s
     *            cpuinfo里可能含有的关键字
     * @return cpuinfo里是否含有关键字
     */
    private static boolean cpuInfoHas(String s) {
        // The keyword is compared against lowercased lines, so callers must pass it in lowercase.
        // A missing file or an IOException leaves the result false, and the finally block closes
        // the reader either way.
        boolean isHas = false;

        File file = new File("/proc/cpuinfo");
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (-1 != line.toLowerCase().indexOf(s)) {
                        isHas = true;
                        break;
                    }
                } // while

            } catch (IOException e) {
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }// try
        }// if

        return isHas;
    }// ()

    /**
     * 获取经过加密后的Mac地址
     */
    public static byte[] getEncryptedMac(Context ctx) {
        // Returns null when no MAC string is available; otherwise the string's bytes are passed
        // through CryptoUtils.encrypt with its default key.
        byte[] mac = null;
        String originalMac = getWifiMacAddress(ctx);
        if (!TextUtils.isEmpty(originalMac)) {
            mac = CryptoUtils.encrypt(CryptoUtils.DEFAULT_KEY, originalMac.getBytes(), 1);
        }
        return mac;
    }

    public static String getWifiMacAddress(Context ctx) {
        WifiInfo wifiInfo = null;

        // Returns an empty string when the Wi-Fi service is missing or getConnectionInfo throws;
        // the exception is swallowed.
        WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiMgr) {
            try {
                wifiInfo = wifiMgr.getConnectionInfo();
            } catch (Exception e) {
            }
        }

        return (null != wifiInfo) ? wifiInfo.getMacAddress() : "";
    }

    /**
     * @return cpu是否是armv7型号
     */
    public static boolean isArmv7() {
        return cpuInfoHas("armv7");
    }

    /**
     * @param context
     *            activity的context
     * @return 是不是平板模式
     */
    @SuppressWarnings("deprecation")
    public static boolean isTablet(Context context) {
        // The answer is computed once and cached for the process, so later calls ignore their
        // context even after a configuration change.
        if (tabletChecked) {
            return tablet;
        }

        int width = getScreenWidth(context);
        int height = getScreenHeight(context);
        // Using the shorter side makes the result independent of rotation.
        width = Math.min(width, height);

        final int MID_RES_TABLET_MIN_WIDTH_DP = 700;
        int dpi = getScreenDensityDpi(context);
        // Example: 1200 x 1920 px at 240 dpi gives 1200 * 160 / 240 = 800 dp, which is at least
        // 700, so the device counts as a tablet. Integer division truncates.
        if (width * 160 / dpi >= MID_RES_TABLET_MIN_WIDTH_DP) {
            tablet = true;
        }
        tabletChecked = true;

        return tablet;
    }

    /**
     * 获取应用 context 下经过加密后的Mac地址
     */
    public static byte[] getEncryptedAppMac() {
        return getEncryptedMac(AppContext.getAppContext());
    }

    public static String getModelTag() {
        // The character class strips spaces, '|', '/', '_' and '&', and the result is padded with
        // one space on each side, so 'AB C/D_E' becomes ' ABCDE '.
        return " " + Build.MODEL.replaceAll("[ |\\/|\\_|\\&|\\|]", "") + " ";
    }

    /**
     * @param context
     *            activity的context
     * @return 当前是否是横屏
     */
    public static boolean isLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return Configuration.ORIENTATION_LANDSCAPE == orientation;
    }

    /**
     * @return 屏幕尺寸类别（Configuration.SCREENLAYOUT_SIZE_*）
     */
    public static int getScreenFlag() {
        // Reads the system Resources rather than an app Context, so the value reflects the device
        // configuration.
        return android.content.res.Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static String getDisplayTag() {
        // Applies the same stripping and padding as getModelTag, here to Build.DISPLAY.
        return " " + Build.DISPLAY.replaceAll("[ |\\/|\\_|\\&|\\|]", "") + " ";
    }

    public static int getStatusBarHeight() {
        // Computed on the first call and cached; -1 marks not yet computed.
        if (statusBarHeight == -1) {
            statusBarHeight = calcStatusBarHeight();
        }

        return statusBarHeight;
    }

    /**
     * @param context
     *            activity的context
     * @return 屏幕高
     */
    public static int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    @SuppressWarnings("unchecked")
    static int calcStatusBarHeight() {
        int statusBarHeight = -1;

        try {
            // Reads the status_bar_height resource id from the framework's internal R.dimen class
            // by reflection, then resolves it to pixels through the app context's Resources. Any
            // failure along the way is swallowed.
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = AppContext.getContext().getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
        }

        // Falls back to 25dp when the lookup failed or gave less than one pixel; at density 2.0
        // that is 25 * 2 + 0.5 = 50.5, truncated to 50.
        if (statusBarHeight < 1) {
            statusBarHeight = Math.round(dpToPx(25f, AppContext.getContext()));
        }

        return statusBarHeight;
    }

    /**
     * 获取当前显示的Dpi
     */
    public static int getScreenDensityDpi(Context context) {
        // densityDpi is the bucketed density such as 160 or 240, which isTablet uses to convert
        // pixels to dp.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }
}
