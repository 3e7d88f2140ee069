/*
 * Resolves feature switches and tuning values for the host app by laying a stored preference over
 * a built-in default table. The table is keyed by feature name, a version string and the host's
 * package index. The singleton records where the host's package name sits in knownPackageNames.
 * Each getter then asks QbConfigBridge for an override and, when none is usable, falls back to the
 * per-package table, which is filled lazily into two static maps on first use. Every getInstance
 * call refreshes the static allFeaturesEnabled flag from the bridge's debug check, and while that
 * flag is set most getters return true or a fixed value without any lookup.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.StrUtils;
import com.tencent.mtt.miniqb.basemodule.config.AppContext;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class MiniQbConfig
{
    private static MiniQbConfig instance = null;
    /**
     * Zero-length array used only as the monitor for first construction of the singleton; both
     * getInstance overloads lock on it.
     */
    private static byte[] instanceLock = new byte[0];

    private Context context;

    /**
     * An entry's position in this array is the package index built into every table key, and
     * putBoolDefaults and putStringDefaults hard-code indices 0 to 5. Reordering or inserting
     * entries therefore changes which defaults each host gets. Slot 0 holds an empty string, so
     * index 0 also serves as the result for a host that matches no later entry.
     */
    public static final String[] knownPackageNames = new String[]
        {
                "",
                "com.tencent.mm",
                "com.tencent.mobileqq",
                "com.qzone",
                "com.tencent.x5sdk.demo",
                "com.tencent.mtt",
        };
    private String packageName = "";
    /**
     * Stays within 0..knownPackageNames.length-1 as set by the constructor; buildConfigKey also
     * clamps out-of-range values to 0.
     */
    private int packageIndex = 0;

    /**
     * Static and shared by every caller; it is rewritten on each getInstance call, and most
     * getters return early when it is true.
     */
    public static boolean allFeaturesEnabled = false;

    /**
     * Computed once when the class initializes; it is the first version string tried in table
     * lookups before the fixed default version string.
     */
    private static final String miniQbVersion = MiniQbInfoUtils.getWholeMiniQbVersion();

    private MiniQbConfig(Context context)
    {
        // Keeps the application context rather than the one passed in, then reads the package name
        // from it.
        this.context = context.getApplicationContext();

        packageName = this.context.getPackageName();
        packageIndex = 0;
        // Linear scan where the first match wins; with no match packageIndex keeps its initial 0.
        for (int i = 0; i < knownPackageNames.length; i++)
        {
            if (knownPackageNames[i].equals(packageName))
            {
                packageIndex = i;
                break;
            }
        }
        // Only when nothing in the table matched is one further package name mapped onto index 4,
        // so that host reads the same defaults as slot 4.
        if (0 == packageIndex)
        {
            if ("com.tencent.tbs".equals(packageName))
            {
                packageIndex = 4;
            }
        }
    }

    /**
     * Double-checked creation under instanceLock using the app-wide context from AppContext.
     */
    public static MiniQbConfig getInstance()
    {
        if (instance == null)
        {
            synchronized (instanceLock)
            {
                if (instance == null)
                {
                    instance = new MiniQbConfig(AppContext.getAppContext());
                }
            }
        }

        // Runs on every call, not only the first, so allFeaturesEnabled follows the bridge's
        // current debug answer even after the singleton exists.
        allFeaturesEnabled = QbConfigBridge.getInstance().isDebugEnv();

        return instance;
    }

    /**
     * Same flow as getInstance(); the context argument is used only if this call creates the
     * singleton, and later calls ignore it.
     */
    @Deprecated
    public static MiniQbConfig getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (instanceLock)
            {
                if (instance == null)
                {
                    instance = new MiniQbConfig(context);
                }
            }
        }

        allFeaturesEnabled = QbConfigBridge.getInstance().isDebugEnv();

        return instance;
    }

    /**
     * Passes the caller's default straight through to the bridge's integer lookup.
     */
    private int getIntConfig(String key, int defaultValue)
    {
        QbConfigBridge cfg = QbConfigBridge.getInstance();
        int v = cfg.getPreferenceInt(key, defaultValue);
        return v;
    }

    /**
     * A null or empty preference yields defaultValue, so an empty string can never act as an
     * override.
     */
    private String getStringConfig(String key, String defaultValue)
    {
        QbConfigBridge cfg = QbConfigBridge.getInstance();
        String v = cfg.getPreference(key);
        if (!TextUtils.isEmpty(v))
        {
            return v;
        }
        return defaultValue;
    }

    /**
     * -1 is a sentinel for "not stored". Only a stored 0 or 1 overrides the default, and any other
     * number keeps defaultValue. For example, a stored 7 returns whatever default the caller
     * computed.
     */
    private boolean getBoolConfig(String key, boolean defaultValue)
    {
        QbConfigBridge cfg = QbConfigBridge.getInstance();
        boolean r = defaultValue;
        switch (cfg.getPreferenceInt(key, -1))
        {
            case 0:
                r = false;
                break;

            case 1:
                r = true;
                break;
        }
        return r;
    }

    /**
     * Out-of-range indices fall back to 0 and an empty version falls back to the default version
     * string. For example, ("ANDROID_MINIQB_QPROXY_STRATEGY", "01011000", 2) gives
     * "ANDROID_MINIQB_QPROXY_STRATEGY_01011000_2".
     */
    private static String buildConfigKey(String key, String version, int index)
    {
        if (index > (knownPackageNames.length - 1) || index < 0)
        {
            index = 0;
        }
        String versionStr = TextUtils.isEmpty(version) ? "01011000" : version;

        return key + "_" + versionStr + "_" + String.valueOf(index);
    }

    /**
     * Every entry uses the default version string, so getBoolValue's first lookup with
     * miniQbVersion only hits when the two strings are equal. The last two keys stop at index 4,
     * so a host at index 5 gets null for them and getBoolValue turns that into false.
     */
    private static void putBoolDefaults(Map<String, Boolean> o)
    {
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 0), false);
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 1), false);
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 2), true);
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 3), false);
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 4), true);
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 5), false);

        o.put(buildConfigKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 5), false);

        o.put(buildConfigKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 0), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 1), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 2), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 3), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 5), true);

        o.put(buildConfigKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 4), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 5), false);

        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 0), false);
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 1), true);
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 2), true);
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 3), true);
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 4), true);
        o.put(buildConfigKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 5), false);

        o.put(buildConfigKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 0), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 1), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 2), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 3), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 5), true);

        o.put(buildConfigKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 0), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 1), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 5), true);

        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 0), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 5), true);

        o.put(buildConfigKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 0), true);
        o.put(buildConfigKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 5), true);

        o.put(buildConfigKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 5), false);

        o.put(buildConfigKey("ANDROID_MINIQB_FILE_READER_EDIT_ENABLE", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_MINIQB_FILE_READER_EDIT_ENABLE", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_MINIQB_FILE_READER_EDIT_ENABLE", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_MINIQB_FILE_READER_EDIT_ENABLE", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_MINIQB_FILE_READER_EDIT_ENABLE", "01011000", 4), false);
        o.put(buildConfigKey("ANDROID_MINIQB_FILE_READER_EDIT_ENABLE", "01011000", 5), false);

        o.put(buildConfigKey("ANDROID_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY", "01011000", 5), false);

        o.put(buildConfigKey("ANDROID_FILE_READER_TXT_ADAPT_BUTTON_GRAY", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_TXT_ADAPT_BUTTON_GRAY", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_TXT_ADAPT_BUTTON_GRAY", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_TXT_ADAPT_BUTTON_GRAY", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_TXT_ADAPT_BUTTON_GRAY", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_FILE_READER_TXT_ADAPT_BUTTON_GRAY", "01011000", 5), false);

        o.put(buildConfigKey("ANDROID_FILE_READER_PPT_FULLSCREEEN_BUTTON_GRAY", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_PPT_FULLSCREEEN_BUTTON_GRAY", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_PPT_FULLSCREEEN_BUTTON_GRAY", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_PPT_FULLSCREEEN_BUTTON_GRAY", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_FILE_READER_PPT_FULLSCREEEN_BUTTON_GRAY", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_FILE_READER_PPT_FULLSCREEEN_BUTTON_GRAY", "01011000", 5), false);

        o.put(buildConfigKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 5), false);

        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 4), true);
        o.put(buildConfigKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 5), false);

        o.put(buildConfigKey("ANDROID_MINIQB_ENABLE_AD_BLOCK", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_MINIQB_ENABLE_AD_BLOCK", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_MINIQB_ENABLE_AD_BLOCK", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_MINIQB_ENABLE_AD_BLOCK", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_MINIQB_ENABLE_AD_BLOCK", "01011000", 4), true);

        o.put(buildConfigKey("ANDROID_MINIQB_ENABLE_SECONDARY_WEBVIEW", "01011000", 0), false);
        o.put(buildConfigKey("ANDROID_MINIQB_ENABLE_SECONDARY_WEBVIEW", "01011000", 1), false);
        o.put(buildConfigKey("ANDROID_MINIQB_ENABLE_SECONDARY_WEBVIEW", "01011000", 2), false);
        o.put(buildConfigKey("ANDROID_MINIQB_ENABLE_SECONDARY_WEBVIEW", "01011000", 3), false);
        o.put(buildConfigKey("ANDROID_MINIQB_ENABLE_SECONDARY_WEBVIEW", "01011000", 4), true);
    }

    /**
     * Synchronized on the class, and the flag is checked inside the lock, so the map is filled
     * exactly once; callers read it afterwards without locking.
     */
    private static synchronized void loadBoolConfigs()
    {
        if (boolConfigsLoaded) {
            return;
        }
        putBoolDefaults(boolConfigs);
        boolConfigsLoaded = true;
    }

    /**
     * Tries the key built with miniQbVersion, then the key built with the default version string,
     * both at this host's packageIndex. A key found nowhere, or an empty key, yields false.
     */
    private boolean getBoolValue(String key)
    {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        //ensure cached
        loadBoolConfigs();

        Boolean v = null;
        String fullKey = buildConfigKey(key, miniQbVersion, packageIndex);
        if (boolConfigs.containsKey(fullKey))
        {
            v = boolConfigs.get(fullKey);
        }

        if (null == v)
        {
            fullKey = buildConfigKey(key, "01011000", packageIndex);
            v = boolConfigs.get(fullKey);
        }
        return null == v ? false : v;
    }

    /**
     * The tables stop at index 4, so a host at index 5 gets "" from getStringValue for every key
     * here. Several indices also store "" on purpose, which makes getStringConfig-based callers
     * receive an empty default.
     */
    private static synchronized void putStringDefaults(Map<String, String> o)
    {
        o.put(buildConfigKey("ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE", "01011000", 0), "");
        o.put(buildConfigKey("ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE", "01011000", 1), "[100:1|101:1|102:0|103:0]");
        o.put(buildConfigKey("ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE", "01011000", 2), "");
        o.put(buildConfigKey("ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE", "01011000", 3), "");
        o.put(buildConfigKey("ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE", "01011000", 4), "[100:1|101:1|102:0|103:0]");

        o.put(buildConfigKey("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "01011000", 0), "");
        o.put(buildConfigKey("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "01011000", 1), "");
        o.put(buildConfigKey("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "01011000", 2), "");
        o.put(buildConfigKey("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "01011000", 3), "");
        o.put(buildConfigKey("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "01011000", 4), "[1:0|2:1|3:0|13:0]");

        o.put(buildConfigKey("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", "01011000", 0), "3");
        o.put(buildConfigKey("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", "01011000", 1), "3");
        o.put(buildConfigKey("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", "01011000", 2), "3");
        o.put(buildConfigKey("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", "01011000", 3), "3");
        o.put(buildConfigKey("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", "01011000", 4), "3");

        o.put(buildConfigKey("ANDROID_MIDPAGE_ADFILTER_TOAST_THRESHOLDS", "01011000", 0), "30");
        o.put(buildConfigKey("ANDROID_MIDPAGE_ADFILTER_TOAST_THRESHOLDS", "01011000", 1), "30");
        o.put(buildConfigKey("ANDROID_MIDPAGE_ADFILTER_TOAST_THRESHOLDS", "01011000", 2), "30");
        o.put(buildConfigKey("ANDROID_MIDPAGE_ADFILTER_TOAST_THRESHOLDS", "01011000", 3), "30");
        o.put(buildConfigKey("ANDROID_MIDPAGE_ADFILTER_TOAST_THRESHOLDS", "01011000", 4), "30");

        o.put(buildConfigKey("ANDROID_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS", "01011000", 0), "2.0");
        o.put(buildConfigKey("ANDROID_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS", "01011000", 1), "2.0");
        o.put(buildConfigKey("ANDROID_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS", "01011000", 2), "2.0");
        o.put(buildConfigKey("ANDROID_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS", "01011000", 3), "2.0");
        o.put(buildConfigKey("ANDROID_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS", "01011000", 4), "2.0");

        o.put(buildConfigKey("ANDROID_MINIQB_QPROXY_STRATEGY", "01011000", 0), "1");
        o.put(buildConfigKey("ANDROID_MINIQB_QPROXY_STRATEGY", "01011000", 1), "1");
        o.put(buildConfigKey("ANDROID_MINIQB_QPROXY_STRATEGY", "01011000", 2), "2");
        o.put(buildConfigKey("ANDROID_MINIQB_QPROXY_STRATEGY", "01011000", 3), "1");
        o.put(buildConfigKey("ANDROID_MINIQB_QPROXY_STRATEGY", "01011000", 4), "1");

        o.put(buildConfigKey("ANDROID_MINIQB_DOWNLOAD_APP", "01011000", 0), "com.tencent.mtt");
        o.put(buildConfigKey("ANDROID_MINIQB_DOWNLOAD_APP", "01011000", 1), "com.tencent.mtt");
        o.put(buildConfigKey("ANDROID_MINIQB_DOWNLOAD_APP", "01011000", 2), "com.tencent.mtt");
        o.put(buildConfigKey("ANDROID_MINIQB_DOWNLOAD_APP", "01011000", 3), "com.tencent.mtt");
        o.put(buildConfigKey("ANDROID_MINIQB_DOWNLOAD_APP", "01011000", 4), "com.tencent.mtt");
    }

    /**
     * Same once-only lazy fill as loadBoolConfigs; putStringDefaults locks the same class monitor
     * again, which Java allows because the lock is reentrant.
     */
    private static synchronized void loadStringConfigs()
    {
        if (stringConfigsLoaded)return;
        putStringDefaults(stringConfigs);
        stringConfigsLoaded = true;
    }

    /**
     * Same two-step lookup as getBoolValue, but a miss returns "" rather than false, and an empty
     * key also returns "".
     */
    private String getStringValue(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return "";
        }
        //ensure cached
        loadStringConfigs();

        String v = null;
        String fullKey = buildConfigKey(key, miniQbVersion, packageIndex);
        v = stringConfigs.get(fullKey);

        if (null == v)
        {
            fullKey = buildConfigKey(key, "01011000", packageIndex);
            v = stringConfigs.get(fullKey);
        }

        return null == v ? "" : v;
    }

    /**
     * These statics are initialized in textual order after miniQbVersion. The maps are touched
     * only from instance methods, which run after class initialization has finished.
     */
    private static Map<String, String> stringConfigs = new HashMap<>();

    private static boolean stringConfigsLoaded = false;

    private static Map<String, Boolean> boolConfigs = new HashMap<>();

    private static boolean boolConfigsLoaded = false;

    /**
     * A stored preference wins, and otherwise the table default is used; the result is parsed with
     * 0 as the fallback. For example, a host at index 2 with nothing stored reads "2" and returns
     * 2; a host at index 5 reads "" and returns 0.
     */
    public int getQProxyStrategy()
    {
        String sr = getStringConfig("ANDROID_MINIQB_QPROXY_STRATEGY", getStringValue("ANDROID_MINIQB_QPROXY_STRATEGY"));
        if (!TextUtils.isEmpty(sr))
        {
            int iv = StrUtils.parseInt(sr, 0);
            return iv;
        }

        return 0;
    }

    public String getDownloadApp()
    {
        // Returns the preference if non-empty, otherwise the table value, which is "" for a host
        // at index 5.
        return getStringConfig("ANDROID_MINIQB_DOWNLOAD_APP", getStringValue("ANDROID_MINIQB_DOWNLOAD_APP"));
    }

    /**
     * This getter and the others of the form getBoolConfig(key, getBoolValue(key)) let a stored 0
     * or 1 override the per-package table default; the debug flag bypasses both.
     */
    public boolean isSilentDownloadQbEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", getBoolValue("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB"));
    }

    public boolean canOpenFileReader()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", getBoolValue("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER"));
    }

    public boolean isAllowAdPushEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_MIDPAGE_ALLOW_AD_PUSH", getBoolValue("ANDROID_MIDPAGE_ALLOW_AD_PUSH"));
    }

    /**
     * This key has no table entry, so the literal false is the only default.
     */
    public boolean isSecurityCheckEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_MINIQB_ENABLE_SECURITY_CHECK", false);
    }

    /**
     * The debug path returns a fixed list; otherwise a non-empty preference wins, and "1" is used
     * if none is stored.
     */
    public String getSecurityCheckConfig()
    {
        if (allFeaturesEnabled)
        {
            return "1,2,3";
        }
        return getStringConfig("ANDROID_MINIQB_SECURITY_CHECK_CONFIG", "1");
    }

    public boolean isSecondaryWebviewEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_MINIQB_ENABLE_SECONDARY_WEBVIEW", getBoolValue("ANDROID_MINIQB_ENABLE_SECONDARY_WEBVIEW"));
    }

    public String getMenuShowRedspot()
    {
        return getStringConfig("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", getStringValue("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT"));
    }

    /**
     * Reads the same preference key as isEditButtonEnabled, but its fallback is the per-package
     * table value, so the two can disagree when no 0 or 1 is stored.
     */
    public boolean isEditButtonGrayEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", getBoolValue("ANDROID_FILE_READER_EDIT_BUTTON_GRAY"));
    }

    public boolean isFileReaderEditEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_MINIQB_FILE_READER_EDIT_ENABLE", getBoolValue("ANDROID_MINIQB_FILE_READER_EDIT_ENABLE"));
    }

    /**
     * Parses a "[code:flag|code:flag]" string and returns false only when the flag after the given
     * code is "0". An empty code, an empty config or an unlisted code gives true. For example,
     * with "[1:0|2:1|3:0|13:0]" and code "13", "|13:" is found at 12, so the flag position is
     * 12+2+2=16, which holds '0', and the method returns false.
     */
    public boolean isExitHomepageEnabled(String code)
    {
        if (TextUtils.isEmpty(code))
        {
            return true;
        }
        String subcfg = getStringConfig("ANDROID_MIDPAGE_EXIT_HOMEPAGE", getStringValue("ANDROID_MIDPAGE_EXIT_HOMEPAGE"));
        if (TextUtils.isEmpty(subcfg))
        {
            return true;
        }

        int idx = -1;

        // The "[" form is tried first so the opening entry is matched. Requiring the trailing
        // colon stops code "1" from matching "|13:".
        if (subcfg.contains("[" + code + ":"))
        {
            idx = subcfg.indexOf("[" + code + ":");
        }
        else if (subcfg.contains("|" + code + ":"))
        {
            idx = subcfg.indexOf("|" + code + ":");
        }
        else
        {
            idx = -1;
        }

        if (idx >= 0)
        {
            // the flag is the single character after "[code:" or "|code:"
            int bi = idx + code.length() + 2;
            int ei = bi + 1;

            String cv = null;
            // The substring throws when the flag position lies past the end of the string. The
            // exception is swallowed, cv stays null, and the method falls through to true.
            try
            {
                cv = subcfg.substring(bi, ei);
            } catch (Exception e)
            {
            }
            ;

            // Any single character other than "0", such as "1" or "x", counts as enabled.
            if (!TextUtils.isEmpty(cv))
            {
                if (cv.equalsIgnoreCase("0"))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }
        return true;
    }

    public boolean isClipboardEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", getBoolValue("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD"));
    }

    public boolean isInstallBlockDlgEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_MIDPAGE_INST_BLOCK_DLG", getBoolValue("ANDROID_MIDPAGE_INST_BLOCK_DLG"));
    }

    public boolean isSilentDownloadGrayEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        // No table entry exists for this key, so false is used when nothing valid is stored.
        return getBoolConfig("ANDROID_FILE_READER_SILENT_DOWNLOAD_GRAY", false);
    }

    /**
     * Same shape as the getters below it: without the debug flag, a stored 0 or 1 decides, and
     * otherwise the literal default true applies.
     */
    public boolean isMusicFeatureEnabled()
    {
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_FILE_READER_MUSIC_FEATURE_GRAY", true);
        return true;
    }

    public boolean isAdvFeatureEnabled()
    {
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_FILE_READER_ADV_FEATURE_GRAY", true);
        return true;
    }

    public boolean isUpgradeMenuEnabled()
    {
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_FILE_READER_UPGRADE_MENU_GRAY", true);
        return true;
    }

    public boolean isUpgradeMenuRedBubbleEnabled()
    {
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_FILE_READER_UPGRADE_MENU_RED_BUBBLE_GRAY", true);
        return true;
    }

    public boolean isSendFileEnabled()
    {
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_MINIQB_FILE_READER_SEND_FILE_ENABLE", true);
        return true;
    }

    public boolean isRecentListMenuEnabled()
    {
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_FILE_READER_RECENT_LIST_MENU_GRAY", true); //default true
        return true;
    }

    public boolean isMiniFeedbackEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        // Defaults to false when no valid 0 or 1 is stored, unlike the true-defaulting file-reader
        // getters nearby.
        return getBoolConfig("ANDROID_FILE_READER_MINI_FEEDBACK_GRAY", false);
    }

    public boolean isUpgradeEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_FILE_READER_UPGRADE_GRAY", false);
    }

    public boolean isEndEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_FILE_READER_END_GRAY", false);
    }

    public boolean isEditButtonEnabled()
    {
        // Same preference key as isEditButtonGrayEnabled, but the fallback here is true regardless
        // of the table.
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", true);
        return true;
    }

    public boolean isPdfCatalogueButtonEnabled()
    {
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY", true);
        return true;
    }

    public boolean isTxtAdaptButtonEnabled()
    {
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_FILE_READER_TXT_ADAPT_BUTTON_GRAY", true);
        return true;
    }

    public boolean isPptFullscreenButtonEnabled()
    {
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_FILE_READER_PPT_FULLSCREEEN_BUTTON_GRAY", true);
        return true;
    }

    public boolean isStartQbLogoEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        // Table defaults for this key are true only at index 4, so other hosts need a stored 1 to
        // enable it.
        return getBoolConfig("ANDROID_MIDPAGE_START_QBLOGO", getBoolValue("ANDROID_MIDPAGE_START_QBLOGO"));
    }

    public boolean isNonsupportGrayEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_FILE_READER_NONSUPPORT_GRAY", getBoolValue("ANDROID_FILE_READER_NONSUPPORT_GRAY"));
    }

    public boolean isInstallQbTipsEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_MIDPAGE_INSTALL_QB_TIPS", getBoolValue("ANDROID_MIDPAGE_INSTALL_QB_TIPS"));
    }

    public boolean isDownloadDataShareEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        return getBoolConfig("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", getBoolValue("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE"));
    }

    public boolean isAutoDestroyEnabled()
    {
        if (allFeaturesEnabled)
        {
            return true;
        }
        // Table defaults are true at every index 0 to 5, so only a stored 0 disables it.
        return getBoolConfig("ANDROID_MIDPAGE_AUTO_DESTORY", getBoolValue("ANDROID_MIDPAGE_AUTO_DESTORY"));
    }

    public boolean isListAllFileEnabled()
    {
        // Defaults to true when no valid 0 or 1 is stored.
        if (!allFeaturesEnabled)
            return getBoolConfig("ANDROID_FILE_READER_LIST_ALL_FILE_GRAY", true);
        return true;
    }

    /**
     * The debug path returns 30 directly. Otherwise the table string is parsed, and a parse
     * failure (for example "" at index 5) leaves 0. That number is then the default for the stored
     * integer preference, so a host at index 0 with nothing stored gets 30.
     */
    public int getAdFilterToastThreshold()
    {
        if (allFeaturesEnabled)
        {
            return 30;
        }
        int sys = 0;
        try
        {
            sys = Integer.parseInt(getStringValue("ANDROID_MIDPAGE_ADFILTER_TOAST_THRESHOLDS"));
        }
        catch (Exception e)
        {}
        ;

        return getIntConfig("ANDROID_MIDPAGE_ADFILTER_TOAST_THRESHOLDS", sys);
    }

    public int getSingleUrlToastThreshold()
    {
        // No table entry exists; 5 is both the preference default and the debug-mode value.
        if (!allFeaturesEnabled)
            return getIntConfig("ANDROID_MIDPAGE_SINGLE_URL_TOAST_THRESHOLDS", 5);
        return 5;
    }

    /**
     * The table default is parsed before the preference; a bad table value leaves 2.0 and a bad
     * preference keeps the parsed table value.
     */
    public float getBubbleThreshold()
    {
        float f = 2.0f;
        if (!allFeaturesEnabled)
        {
            // For a host at index 5 this is "", so the first parse fails and f stays 2.0;
            // getStringConfig then also falls back to "" unless a preference is stored.
            String sys = getStringValue("ANDROID_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS");
            try
            {
                f = Float.parseFloat(sys);
            }
            catch (Exception e)
            {
            }
            try
            {
                f = Float.parseFloat(getStringConfig("ANDROID_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS", sys));
            }
            catch (Exception e)
            {

            }
        }
        return f;
    }
}
