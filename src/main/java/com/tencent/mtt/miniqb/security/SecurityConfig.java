/*
 * Holds one URL's security settings parsed from a JSON object and answers the level for that URL
 * only. The KEY_ constants are the JSON keys, which SecurityController also uses to write and read
 * stored records.
 */
package com.tencent.mtt.miniqb.security;

import android.text.TextUtils;

import org.json.JSONObject;

// 自定义的安全等级配置
public class SecurityConfig {
	
	public static String KEY_URL = "url";
	
	public static String KEY_LEVEL = "STLevel";
	
	public static String KEY_TYPE = "STType";
	
	public static String KEY_SUB_LEVEL = "STSubLevel";
	
	public static String KEY_FLAG = "STFlag";
	
	public static String KEY_INFO_URL = "STInfoUrl";
	
	String url;
	
	String level;
	
	String type;
	
	String subLevel;
	
	String flag;
	
	String infoUrl;
	
	private String extendKey = SecurityDbHelper.COL_EXTEND;
	
	public String levelForUrl(String url){
		// Compares case-insensitively with the single stored url; an empty argument or any other
		// URL gives null.
		if(!TextUtils.isEmpty(url) && url.equalsIgnoreCase(this.url)){
			return level;
		}
		
		return null;
	}
	
	public void parse(JSONObject jsonObj){
		
		if(jsonObj != null){
		
			// Each field is overwritten from its key; a null object keeps the previous values.
			this.url = jsonObj.optString(KEY_URL);
			this.level = jsonObj.optString(KEY_LEVEL);
			this.type = jsonObj.optString(KEY_TYPE);
			this.subLevel = jsonObj.optString(KEY_SUB_LEVEL);
			this.flag = jsonObj.optString(KEY_FLAG);
			this.infoUrl = jsonObj.optString(KEY_INFO_URL);
			
		}
	}

}
