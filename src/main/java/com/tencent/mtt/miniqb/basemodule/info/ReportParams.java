/*
 * Builds and caches an "&"-joined key=value string describing the product, web core, screen,
 * device and OS, which getUserAgent returns unless an override is set. getUserAgent builds it once
 * through buildQueryString, passing the app source and its version. When the app source equals a
 * fixed package name, that version is replaced by a hex value read from metadata. Later changes to
 * the static fields, or later setAppSource calls, do not alter the cached string.
 */
package com.tencent.mtt.miniqb.basemodule.info;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.config.AppContext;

import java.util.HashMap;

public class ReportParams {
    private static HashMap<String, String> extraParams = new HashMap<>();
    private static String overrideUserAgent = null;
    public static String productId = "D70A3465D4EE4E9";
    public static String productVersion = "9422";
    public static String channelId = "0";
    private static String userAgentCache = "";
    private static String appSource = "PP";
    private static String appSourceVersion = "PPVC";
    private static String sourceTag = "B1";

    public static String getProductId() {
        return productId;
    }

    // Builds the "&"-joined key=value description of product, core, screen, device and OS
    private static String buildQueryString(byte engineTye, String coreVersion, boolean is_TBS_core, String ttbrowserVer, String appSource, String appSource_VnVC) {
        boolean isX5;
        boolean isBlink;
        String blinkVer;
        String x5Ver;
        String productType;
        String ChID;
        // engineTye 1 selects X5 with coreVersion as its version, and 2 selects Blink. Any other
        // value, including the 0 that getUserAgent passes, falls to the AMTT branch with
        // coreVersion as given.
        switch (engineTye) {
            case 1:
                isX5 = true;
                isBlink = false;
                x5Ver = coreVersion;
                blinkVer = "blinkVersion";
                break;
            case 2:
                isX5 = false;
                isBlink = true;
                blinkVer = coreVersion;
                x5Ver = "x5Version";
                break;
            default:
                isX5 = false;
                isBlink = false;
                x5Ver = "x5Version";
                blinkVer = "blinkVersion";
                break;
        }
        String channel = channelId;
        String isBlink2 = blinkVer;
        String platForm = "ADR";
        String x5Ver2 = x5Ver;
        String browserType = "GE";
        StringBuilder sb = new StringBuilder();
        // Values are appended unencoded. For getUserAgent the output starts
        // "QV=2&PL=ADR&PR=TBS&PB=GE&VE=B1&VN=" plus the version name, followed later by
        // "&CO=AMTT&COVN=0&RF=PRI".
        sb.append("QV").append("=").append("2");
        appendParam(sb, "PL", platForm);
        if (is_TBS_core) {
            productType = "TBS";
        } else {
            productType = "QB";
        }
        appendParam(sb, "PR", productType);
        appendParam(sb, "PB", browserType);
        appendParam(sb, "VE", sourceTag);
        if (is_TBS_core) {
            if (!TextUtils.isEmpty(ttbrowserVer)) {
                appendParam(sb, "VN", ttbrowserVer);
            }
        } else if (!TextUtils.isEmpty("QBVersion")) {
            appendParam(sb, "VN", "QBVersion");
        }
        if (isX5) {
            appendParam(sb, "CO", "X5");
            if (!TextUtils.isEmpty(x5Ver2)) {
                appendParam(sb, "COVN", x5Ver2);
            }
        } else if (isBlink) {
            appendParam(sb, "CO", "Blink");
            if (!TextUtils.isEmpty(isBlink2)) {
                appendParam(sb, "COVN", isBlink2);
            }
        } else {
            appendParam(sb, "CO", "AMTT");
            if (!TextUtils.isEmpty(coreVersion)) {
                appendParam(sb, "COVN", coreVersion);
            }
        }
        appendParam(sb, "RF", "PRI");
        // PP and PPVC come from the appSource and appSource_VnVC parameters, which shadow the
        // static fields. They are sent only for TBS.
        if (is_TBS_core) {
            if (!TextUtils.isEmpty(appSource)) {
                appendParam(sb, "PP", appSource);
            }
            if (!TextUtils.isEmpty(appSource_VnVC)) {
                appendParam(sb, "PPVC", appSource_VnVC);
            }
        }
        // Screen size is sent as width*height, for example RL=1080*1920.
        appendParam(sb, "RL", DeviceUtils.getScreenWidth(AppContext.getContext()) + "*" + DeviceUtils.getScreenHeight(AppContext.getContext()));
        String Mo = DeviceUtils.getModelTag();
        try {
            // Each UTF-8 byte becomes one ISO-8859-1 char. An ASCII model name is unchanged, while
            // each non-ASCII character turns into two to four chars.
            Mo = new String(Mo.getBytes("UTF-8"), "ISO8859-1");
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(Mo)) {
            appendParam(sb, "MO", Mo);
        }
        boolean isPad = DeviceUtils.isTablet(AppContext.getContext());
        String deviceTag = "PAD";
        if (!isPad) {
            deviceTag = "PHONE";
        }
        appendParam(sb, "DE", deviceTag);
        String osVer = Build.VERSION.RELEASE;
        try {
            osVer = new String(osVer.getBytes("UTF-8"), "ISO8859-1");
        } catch (Exception e2) {
        }
        if (!TextUtils.isEmpty(osVer)) {
            appendParam(sb, "OS", osVer);
        }
        appendParam(sb, "API", "" + Build.VERSION.SDK_INT);
        // An empty channelId is reported as CHID=0.
        if (TextUtils.isEmpty(channel)) {
            ChID = "0";
        } else {
            ChID = channel;
        }
        appendParam(sb, "CHID", ChID);
        appendParam(sb, "LCID", getProductVersion());
        return sb.toString();
    }

    public static String getMetaDataHex(Context context, String key) {
        String value = null;
        try {
            // The metadata value is turned into text, parsed as a decimal int and returned in
            // lowercase hex, so "255" becomes "ff". On failure, value keeps whatever was last
            // assigned: null if the lookup throws, or the unparsed text if parsing throws.
            value = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData.get(key));
            value = String.valueOf(Integer.toHexString(Integer.parseInt(value)));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Takes effect only before the first getUserAgent call builds the cache. A null source would
     * make getUserAgent throw on appSource.equals.
     */
    public static void setAppSource(String source, String sourceVer) {
        appSource = source;
        appSourceVersion = sourceVer;
    }

    private static void appendParam(StringBuilder sb, String name, String value) {
        sb.append("&").append(name).append("=").append(value);
    }

    public static String getProductVersion() {
        return productVersion;
    }

    public static String getUserAgent() {
        // A non-empty override wins over the cached string.
        if (!TextUtils.isEmpty(overrideUserAgent)) {
            return overrideUserAgent;
        }
        if (TextUtils.isEmpty(userAgentCache)) {
            String mmVersionName = null;
            // For that fixed source, the hex client version read from the context package's
            // metadata replaces appSourceVersion as PPVC, unless getMetaDataHex returned null.
            if (appSource.equals("com.tencent.mm")) {
                mmVersionName = getMetaDataHex(AppContext.getApplication().getApplicationContext(), "com.tencent.mm.BuildInfo.CLIENT_VERSION");
            }
            userAgentCache = buildQueryString((byte) 0, "0", true, AppContext.getVersionName(), appSource, mmVersionName == null ? appSourceVersion : mmVersionName);
        }
        return userAgentCache;
    }
}
