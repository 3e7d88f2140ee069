/*
 * Persists small pieces of mid-page state (timestamps, click counters and on/off flags) in one
 * private SharedPreferences file named tbs_mid_page_setting, through static getter/setter pairs
 * keyed by fixed strings. Each method looks the file up again from the given Context rather than
 * keeping it in a field, so the class holds no state of its own. Setters write with commit(),
 * which blocks until the value is on disk, and its success result is dropped. Getters return a
 * per-key default when nothing is stored, so a read before any write is well defined.
 */
package com.tencent.mtt.miniqb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MidPageSettings {

    /**
     * Returns -1 when no dialog time was ever stored, so callers can tell "never shown" apart from
     * a real timestamp; this differs from the 0L default used for the popup and image-scan times
     * below.
     */
    public static long getLastInstBlockDialogShowTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        return pref.getLong("key_last_inst_block_dialog_show_time", -1);
    }

    /**
     * Each key must always be written with the same type its getter reads; putting an int under
     * this key would make getLong throw ClassCastException on the next read.
     */
    public static void setLastInstBlockDialogShowTime(Context context, long value) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        pref.edit().putLong("key_last_inst_block_dialog_show_time", value).commit();
    }

    /**
     * Overwrites the stored menu time as given, with no check that it is later than the value
     * already stored.
     */
    public static void setMenuShowTime(Context context, long value) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        pref.edit().putLong("key_menu_show_time", value).commit();
    }

    public static long getMenuShowTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        return pref.getLong("key_menu_show_time", -1);
    }

    public static void setMenuClickNum(Context context, int value) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        pref.edit().putInt("key_menu_click_num", value).commit();
    }

    /**
     * Defaults to 0, so a caller's first get-then-set increment starts the count at 1.
     */
    public static int getMenuClickNum(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        return pref.getInt("key_menu_click_num", 0);
    }

    public static void setUpdateClickNum(Context context, int value) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        pref.edit().putInt("key_update_click_num", value).commit();
    }

    /**
     * An unset flag reads as true here, as do the file-reader and xls first-open flags, but the
     * file-reader popup flag reads as false when unset.
     */
    public static boolean getUpdateQbWifiControlStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        return pref.getBoolean("key_update_qb_wifi_control_status", true);
    }

    public static void setUpdateQbWifiControlStatus(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        pref.edit().putBoolean("key_update_qb_wifi_control_status", value).commit();
    }

    public static void setUpdateQbWifiControlFileReaderStatus(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        pref.edit().putBoolean("key_update_qb_wifi_control_file_reader_status", value).commit();
    }

    public static boolean getUpdateQbWifiControlFileReaderStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        return pref.getBoolean("key_update_qb_wifi_control_file_reader_status", true);
    }

    public static void setUpdateQbPopupShowFileReaderStatus(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        pref.edit().putBoolean("key_update_qb_popup_show_file_reader_status", value).commit();
    }

    public static boolean getUpdateQbPopupShowFileReaderStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        return pref.getBoolean("key_update_qb_popup_show_file_reader_status", false);
    }

    public static void setUpdateLastTimeUpdateqbPopupShowed(Context context, long value) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        pref.edit().putLong("key_update_last_time_updateqb_popup_showed", value).commit();
    }

    /**
     * Defaults to 0L, so subtracting this value from the current time gives a very large gap when
     * nothing was ever stored.
     */
    public static long getUpdateLastTimeUpdateqbPopupShowed(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        return pref.getLong("key_update_last_time_updateqb_popup_showed", 0L);
    }

    public static void setUpdateXlsSwitchFirsttimeOpen(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        pref.edit().putBoolean("key_update_xls_switch_firsttime_open", value).commit();
    }

    public static boolean getUpdateXlsSwitchFirsttimeOpen(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        return pref.getBoolean("key_update_xls_switch_firsttime_open", true);
    }

    public static boolean isSdkHintAllowed(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        // Nothing stores this key yet, so the reader's SDK hint stays allowed.
        return pref.getBoolean("key_sdk_hint_allowed", true);
    }

    // 返回图片扫描上次回收的时间
    public static long getImageScanLastRecycleTime(Context context) {
        // Like the popup time, an unset value reads as 0L rather than the -1 used for the dialog
        // and menu times.
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        return pref.getLong("key_image_scan_last_recycle_time", 0L);
    }

    // 设置图片扫描上次回收的时间
    public static void setImageScanLastRecycleTime(Context context, long value) {
        SharedPreferences pref = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        pref.edit().putLong("key_image_scan_last_recycle_time", value).commit();
    }
}
