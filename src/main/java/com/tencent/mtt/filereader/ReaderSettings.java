/*
 * Wraps the private "reader_sdk_settings" SharedPreferences in an eagerly created singleton that
 * reads and writes string values. Each write goes through PrefsEditorCompat.apply on a new editor.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.uifw2.util.PrefsEditorCompat;

public class ReaderSettings{
	
	/**
	 * Created during class initialisation, so MiniQbLauncher.appContext must already be set when
	 * this class is first used.
	 */
	private static final ReaderSettings instance = new ReaderSettings();
	
	private SharedPreferences prefs = null;
	protected final Context context = MiniQbLauncher.appContext;

	protected SharedPreferences.Editor editor;

	protected ReaderSettings()
	{
		prefs  = context.getSharedPreferences("reader_sdk_settings", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	public static ReaderSettings getInstance()
	{
		return instance;
	}
	
	public String getString(String key)
	{
		// Returns null when the key is absent.
		return prefs.getString(key, null);
	}
	
	public void setString(String key, String text)
	{
		PrefsEditorCompat.apply(prefs.edit().putString(key, text));
	}

	/**
	 * 删除prefs中的相应字符串
	 * @param keyStr
	 */
	public void removeString(String keyStr) {
		PrefsEditorCompat.apply(prefs.edit().remove(keyStr));
	}

	/**
	 * 保存字符串
	 * @param keyStr
	 * @param textStr
	 */
	public void saveString(String keyStr, String textStr) {
		// Performs the same write as setString.
		PrefsEditorCompat.apply(prefs.edit().putString(keyStr, textStr));
	}
	
    /**
     * 用默认值获取键对应的值（如果当前不存在，返回默认值）
     * @param key String
     * @param defaultValue String
     * @return String
     */
    public String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
