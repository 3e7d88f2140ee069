/*
 * Persists app settings in a private SharedPreferences file: smartbox connection details, ad
 * filter toast bookkeeping, the default launcher package, the user's ad block switches and totals,
 * and per-domain ad block counts. A single lazily created instance wraps the preferences. Most
 * setters open a fresh editor and write through commitEditor, which applies asynchronously on API
 * 9 and above. Getters return fixed defaults for keys that were never written.
 */
package com.tencent.mtt.miniqb.basemodule.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.basemodule.config.AppContext;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

import java.util.Map;
import java.util.Set;

/**
 * SettingsStore.java
 * 应用配置项
 *
 */
@SuppressWarnings("deprecation")
public class SettingsStore {

    private static final String DATA_NAME = "tbs_public_settings";
    private static SettingsStore instance = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static final String KEY_SMARTBOX_CONNECT_MODE = "key_input_smartbox_connect_mode";
    private int iSmartBoxConnectMode = 0;
    private static final String KEY_SMARTBOX_CONNECT_LAST_INFO = "key_input_smartbox_connect_last_info";
    private static final String KEY_SMARTBOX_CONNECT_APN_TYPE = "key_input_smartbox_connect_apn_type";

    /** ad filter **/
    private static final String KEY_AD_FILTER_TOAST_SHOW_COUNT = "key_ad_filter_toast_show_count";
    private static final String KEY_AD_FILTER_TOAST_FIRST_SHOW_TIME = "key_ad_filter_toast_first_show_time";
    /** launcher pkg name **/
    private static final String KEY_LAUNCHER_PKG_NAME = "key_report_launcher_pkg_name";
    private static final String KEY_HAS_LAUNCHER_PKG_NAME = "key_has_report_launcher_pkg_name";
    /**
     * 用户是否开启广告拦截
     */
    private static final String KEY_AB_BLOCK_ENABLED_BY_USER = "key_ab_block_enabled_by_user";
    /**
     * 用户是否显示广告拦截结果
     */
    private static final String KEY_AB_BLOCK_SHOW_RESULT_ENABLED_BY_USER = "key_ab_block_show_result_enabled_by_user";
    /**
     * 广告拦截成功个数记录
     */
    private static final String KEY_AB_BLOCK_SUCCESS_COUNT_TOTAL = "key_ab_block_success_count_total";

    private static final String KEY_AD_BLOCK_COUNT_PREFIX = "key_ad_block_count_";

    /**
     * 使用指定 context 获取单例
     */
    @Deprecated
    public static synchronized SettingsStore getInstance(Context context) {
        // The first call fixes the Context; later calls return the same instance and ignore their
        // argument.
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    /**
     * singleton for context.
     */
    public static synchronized SettingsStore getInstance() {
        // Shares the instance with getInstance(Context), building it from the application context
        // when this overload runs first.
        if (instance == null) {
            instance = new SettingsStore(AppContext.getAppContext());
        }
        return instance;
    }

    private SettingsStore(Context context) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        // This editor is stored in the field, but the setters below each call prefs.edit() for
        // their own editor.
        editor = prefs.edit();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static final void commitEditor(SharedPreferences.Editor editor) {
        // apply updates memory at once and writes to disk in the background without returning a
        // result. Below API 9 the synchronous commit is used instead. Any Throwable from apply is
        // swallowed.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                editor.apply();
            } catch (Throwable e) {
            }
        } else {
            editor.commit();
        }
    }

    public void setSmartboxConnectMode(byte iMode) {
        // The byte widens to int for storage and getSmartboxConnectMode casts it back, so values
        // from -128 to 127 round-trip unchanged; the default is 0.
        commitEditor(prefs.edit().putInt(KEY_SMARTBOX_CONNECT_MODE, iMode));
    }

    public byte getSmartboxConnectMode() {
        int iMode = prefs.getInt(KEY_SMARTBOX_CONNECT_MODE, 0);
        return (byte) iMode;
    }

    public void setSmartboxConnectLastInfo(String sInfo) {
        commitEditor(prefs.edit().putString(KEY_SMARTBOX_CONNECT_LAST_INFO, sInfo));
    }

    public String getSmartboxConnectLastInfo() {
        return prefs.getString(KEY_SMARTBOX_CONNECT_LAST_INFO, "");
    }

    public void setSmartboxConnectApnType(byte iApnType) {
        commitEditor(prefs.edit().putInt(KEY_SMARTBOX_CONNECT_APN_TYPE, iApnType));
    }

    public byte getSmartboxConnectApnType() {
        // Defaults to 4 when nothing was stored.
        return (byte) prefs.getInt(KEY_SMARTBOX_CONNECT_APN_TYPE, 4);
    }

    /**
     * 获取广告过滤弹窗显示的计数
     */
    public int getAdFilterToastShowCount() {
        return prefs.getInt(KEY_AD_FILTER_TOAST_SHOW_COUNT, 0);
    }

    /**
     * 设置广告过滤弹窗显示计数
     *
     */
    public void setAdFilterToastShowCount(int count) {
        commitEditor(prefs.edit().putInt(KEY_AD_FILTER_TOAST_SHOW_COUNT, count));
    }

    /**
     * 获取广告过滤弹窗显示的首次时间
     */
    public long getAdFilterToastFirstShowTime() {
        return prefs.getLong(KEY_AD_FILTER_TOAST_FIRST_SHOW_TIME, 0);
    }

    /**
     * 设置广告过滤弹窗显示首次时间
     */
    public void setAdFilterToastFirstShowTime(long time) {
        commitEditor(prefs.edit().putLong(KEY_AD_FILTER_TOAST_FIRST_SHOW_TIME, time));
    }

    /**
     * 设置手机的默认launcher包名
     */
    public void setLauncherPkgName(final String packageName) {
        // Unlike the other setters, this writes with a synchronous commit on the calling thread.
        prefs.edit().putString(KEY_LAUNCHER_PKG_NAME, packageName).commit();
    }

    /**
     * 获取手机的默认launcher包名
     */
    public String getLauncherPkgName() {
        return prefs.getString(KEY_LAUNCHER_PKG_NAME, "");
    }

    /**
     * 判断是否上报过launcher
     */
    public boolean hasLauncherPkgName() {
        return prefs.getBoolean(KEY_HAS_LAUNCHER_PKG_NAME, false);
    }

    /**
     * 获取用户对广告过滤设置
     */
    public boolean isAbBlockEnabledByUser() {
        // Both user ad block switches default to true until the user changes them.
        return prefs.getBoolean(KEY_AB_BLOCK_ENABLED_BY_USER, true);
    }

    /**
     * 获取用户对广告拦截展示结果设置
     */
    public boolean isAbBlockShowResultEnabledByUser() {
        return prefs.getBoolean(KEY_AB_BLOCK_SHOW_RESULT_ENABLED_BY_USER, true);
    }

    /**
     * 获取广告拦截成功个数记录
     */
    public int getAbBlockSuccessCountTotal() {
        return prefs.getInt(KEY_AB_BLOCK_SUCCESS_COUNT_TOTAL, 0);
    }

    /**
     * 设置广告拦截成功个数记录
     */
    public void setAbBlockSuccessCountTotal(final int number) {
        commitEditor(prefs.edit().putInt(KEY_AB_BLOCK_SUCCESS_COUNT_TOTAL, number));
    }

    /**
     * 设置用户对广告拦截设置
     */
    public void setAbBlockEnabledByUser(final boolean show) {
        commitEditor(prefs.edit().putBoolean(KEY_AB_BLOCK_ENABLED_BY_USER, show));
    }

    /**
     * 设置用户对广告拦截展示结果设置
     */
    public void setAbBlockShowResultEnabledByUser(final boolean show) {
        commitEditor(prefs.edit().putBoolean(KEY_AB_BLOCK_SHOW_RESULT_ENABLED_BY_USER, show));
    }


    /**
     * 获取广告拦截个数记录缓存，host 为空时返回 -1
     */
    public int getAdBlockCount(final String host) {
        // Returns -1 when the host is empty or UrlUtils.getDomain gives nothing, and 0 when the
        // domain has no stored count, so callers can tell a bad host from a zero count. The key is
        // the prefix plus the domain of the lowercased host, the same key setAdBlockCount writes.
        int adCount = -1;
        if (TextUtils.isEmpty(host)) {
            return adCount;
        }
        final String domainUrl = UrlUtils.getDomain(host.toLowerCase());
        if (!TextUtils.isEmpty(domainUrl)) {
            adCount =  prefs.getInt(KEY_AD_BLOCK_COUNT_PREFIX + domainUrl, 0);
        }
        return adCount;
    }

    /**
     * 设置广告拦截个数记录缓存
     */
    public void setAdBlockCount(final String host, final int count) {
        // Silently skips the write for an empty host or an empty domain.
        if (!TextUtils.isEmpty(host)) {
            final String domainUrl = UrlUtils.getDomain(host.toLowerCase());
            if (!TextUtils.isEmpty(domainUrl)) {
                commitEditor(prefs.edit().putInt(KEY_AD_BLOCK_COUNT_PREFIX + domainUrl, count));
            }
        }
    }

    /**
     * 清除广告拦截个数记录缓存
     */
    public void clearAdBlockRecords() {
        // Scans every stored key once and removes those under either ad block prefix in one
        // editor. It commits only if something matched, and any Throwable is swallowed.
        try {
            final Map<String, ?> dataMap = prefs.getAll();
            if (dataMap != null && !dataMap.isEmpty()) {
                final Set<String> keys = dataMap.keySet();
                final SharedPreferences.Editor editor = prefs.edit();
                boolean needComit = false;
                if (keys != null && !keys.isEmpty()) {
                    for (String key : keys) {
                        if (!TextUtils.isEmpty(key) && key.startsWith("key_ad_block_show_time_")) {
                            editor.remove(key);
                            needComit = true;
                        } else if (!TextUtils.isEmpty(key) && key.startsWith(KEY_AD_BLOCK_COUNT_PREFIX)) {
                            editor.remove(key);
                            needComit = true;
                        }
                    }
                }
                if (needComit) {
                    commitEditor(editor);
                }
            }
        } catch (Throwable e) {
            // no op.
        }
    }

}
