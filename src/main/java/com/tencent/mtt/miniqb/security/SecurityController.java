/*
 * Keeps per-URL security info in a memory cache backed by a database store, and decides which
 * pages are checked and which are blocked. A navigation at the trigger stage runs refreshTask,
 * which looks the URL up in the cache, reloading from the store when the cache is empty. When the
 * entry is missing or the loaded config gives another level, refreshTask asks SecurityChecker for
 * a fresh check or builds the info from the config. Results go to SecurityChecker.notifyListeners,
 * and saveTask writes them to store and cache. store and cache are static; release closes the
 * database and clears them.
 */
package com.tencent.mtt.miniqb.security;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.download.business.SecurityChecker;
import com.tencent.mtt.miniqb.download.business.SecurityChecker.SecurityInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityController {
	
	// 唯一实例
	private static SecurityController instance;
	
	// 安全检查时机
	public static int triggerType = 1;

	// 本地安全信息数据库读写交由该线程做
	public static SecurityInfoStore store = null;
	
	// 读取本地数据库中的安全信息，更新内存
	public static ArrayList<SecurityInfo> cache = null;
	
	// 查询安全url的地址
	public static String safeUrl = "http://res.browser.example/safe/miniSafe.html";		
	
	public static String urlKey = SecurityDbHelper.COL_URL;
	
	public static String extendKey = SecurityDbHelper.COL_EXTEND;
	
	public String tag = "securityController";
	
	public SecurityConfig config = null;
	
	/**
	 * store is created only when MidPageHolder has an activity; otherwise it keeps its previous
	 * value, and while it is null reloadCache and saveTask do nothing.
	 */
	public SecurityController() {
		
		Context context = MidPageHolder.getInstance().getActivity();

		config = new SecurityConfig();
		
		if(context != null){
			store = new SecurityInfoStore(new SecurityDbHelper(context.getApplicationContext(), null));
		}
		
		cache = new ArrayList<SecurityInfo>();
		
	}
	
    public static SecurityController getInstance() {

        // release sets instance to null, so the next call here builds a new controller with a new
        // cache and, if possible, a new store.
        if (instance == null) {
            synchronized (SecurityController.class) {
                if (instance == null) {
                    instance = new SecurityController();
                }
            }
        }
        return instance;
    }
	
	private SecurityInfo fromContentValues(ContentValues cv){
		if(cv == null){
			return null;
		}
		
		SecurityInfo si = new SecurityInfo();
		
		si.fileKey = cv.getAsString(urlKey);
		
		String extend = cv.getAsString(extendKey);
		
		// A JSONException leaves the remaining fields at their defaults. A non-numeric level, flag
		// or sub-level throws NumberFormatException, which passes through reloadCache and
		// findCached to refreshTask's catch, and nothing is notified.
		try {
			JSONObject jsonObj = new JSONObject(extend);
			
			si.securityLevel = Integer.parseInt(jsonObj.optString(SecurityConfig.KEY_LEVEL));
			si.securityFlag = Integer.parseInt(jsonObj.optString(SecurityConfig.KEY_FLAG));
			si.securityInfoUrl = jsonObj.optString(SecurityConfig.KEY_INFO_URL);
			si.siteType = Integer.parseInt(jsonObj.optString(SecurityConfig.KEY_SUB_LEVEL));
			si.securityType = jsonObj.optString(SecurityConfig.KEY_TYPE);
			
		} catch (JSONException e) {
		}
		
		return si;
	}
	
	/**
	 * Needs flag, level and subLevel to be integer strings; refreshTask calls this only after
	 * levelForUrl matched, and catches any parse error.
	 */
	private SecurityInfo fromConfig(SecurityConfig conf){
		SecurityInfo si = new SecurityInfo();
		
		si.securityFlag = Integer.parseInt(conf.flag);
		si.securityInfoUrl = conf.infoUrl;
		si.securityLevel = Integer.parseInt(conf.level);
		si.siteType = Integer.parseInt(conf.subLevel);
		si.securityType = conf.type;
		si.fileKey = conf.url;
		
		return si;
	}
	
	private void onCodeChanged(int level) {
		
	}
	
	// 释放内存
	public static void release() {
		
		if(store != null){
			store.closeDatabase();			
		}
		
		if(cache != null){
			cache.clear();
			cache = null;
		}
		
		instance = null;
	}

	// 开启一个安全信息查询任务
	private void refreshTask(String url) {
		
		if(!isCheckable(url)){
			return;
		}
		
		if (!MiniQbConfig.getInstance().isSecurityCheckEnabled()) {
		    return;
		}
		
		SecurityInfo item = null;
		
		try {
			item = findCached(url);
			
			// The empty branch keeps the cached item: it exists, and either no level is configured
			// or the configured level equals the cached one.
			if(item != null && (config == null || TextUtils.isEmpty(config.level) || item.securityLevel == Integer.parseInt(config.level))){
				
			}else {
				
				if(config == null){
					// With no config to compare against, a fresh check is requested and nothing is
					// notified here.
					SecurityChecker.getInstance().checkSecurity(url, null, 0, 2, false, null, null);
					return;
				}
				
				String urlLevel = config.levelForUrl(url);

				// The config is for another URL or has no level, so this URL gets a fresh check.
				if(TextUtils.isEmpty(urlLevel)){
					SecurityChecker.getInstance().checkSecurity(url, null, 0, 2, false, null, null);
					return;
				}else {
					onCodeChanged(Integer.parseInt(urlLevel));
					
					item = fromConfig(config);
				}
				
			}
		} catch (Exception e) {
			// Any failure, e.g. a non-numeric level, cancels the notification below.
			item = null;
		}
		
		if(item != null){
			SecurityChecker.getInstance().notifyListeners(item);
		}
	}
	
	// 给定url,查询本地已经存在的安全信息
	private SecurityInfo findCached(String url){
		if(TextUtils.isEmpty(url)){
			return null;
		}
		
		// An empty cache is reloaded on every lookup, so a store with no rows costs a blocking
		// queryAll each time.
		if(cache == null || cache.size() < 1){
			reloadCache();
		}
		
		if(cache.size() > 0){
			for (SecurityInfo item : cache) {
				if(url.equalsIgnoreCase(item.fileKey)){
					return item;
				}
			}
		}
		
		return null;
	}
	
	// 从数据库重新加载缓存
	private void reloadCache(){
		// Rebuilds the list in the order queryAll returns; without a store the cache is left as
		// is.
		if(cache != null && store != null){
			cache.clear();
			
			for (ContentValues cv : store.queryAll()) {		
				cache.add(fromContentValues(cv));
			}			
		}
	}
	
	// 将查询到的数据缓存起来
	private void updateCache(SecurityInfo item){
		// Items without fileKey are ignored. A case-insensitive match updates the cached entry in
		// place, so references held elsewhere see the new values; otherwise the item itself is
		// appended.
		if(item != null && !TextUtils.isEmpty(item.fileKey)){
			
			if(cache != null){
				boolean brandNew = true;
				// 更新状态即可
				for (SecurityInfo cachedItem : cache) {
					if(item.fileKey.equalsIgnoreCase(cachedItem.fileKey)){
						// 表示重复了
						brandNew = false;
						cachedItem.securityLevel = item.securityLevel;
						cachedItem.siteType = item.siteType;
						cachedItem.securityType = item.securityType;
						cachedItem.securityInfoUrl = item.securityInfoUrl;
						cachedItem.securityFlag = item.securityFlag;
						
						break;
						
					}
				}
				
				// 全新的数据
				if(brandNew){
					cache.add(item);
				}
				
			}
			
			
		}
	}
	
	private ContentValues toContentValues(SecurityInfo si){
		if(si == null || TextUtils.isEmpty(si.fileKey)){
			return null;
		}
		
		ContentValues values = new ContentValues();
		
		StringBuffer sb = new StringBuffer();
		
		// Builds a JSON-like text with single-quoted values, e.g. flag 1, infoUrl x, level 2,
		// siteType 0, type t gives
		// {STFlag:'1',STInfoUrl:'x',STLevel:'2',STSubLevel:'0',STType:'t'}. org.json accepts
		// unquoted keys and single quotes, so fromContentValues can parse it back.
		sb.append("{").append(SecurityConfig.KEY_FLAG)
		.append(":").append("'").append(si.securityFlag).append("',")
		
		.append(SecurityConfig.KEY_INFO_URL)
		.append(":").append("'").append(si.securityInfoUrl).append("',")
		
		.append(SecurityConfig.KEY_LEVEL)
		.append(":").append("'").append(si.securityLevel).append("',")
		
		.append(SecurityConfig.KEY_SUB_LEVEL)
		.append(":").append("'").append(si.siteType).append("',")
		
		.append(SecurityConfig.KEY_TYPE)
		.append(":").append("'").append(si.securityType).append("'")
		.append("}");
		
		values.put(urlKey, si.fileKey);
		values.put(extendKey, sb.toString());

		return values;
	}
	
	private boolean isStored(String url){
		// Queries the database on the calling thread, while insert and update go through the
		// store's handler thread.
		return store.contains(url);
	}
	
	// 加载本地安全等级配置
	public void loadConfig(Object obj){
		// obj must be a JSONObject or null; any other type throws ClassCastException.
		config.parse((JSONObject) obj);
	}
	
	// Url发生了跳转的状况，如需安全检查则执行该操作
	public void handleNavigation(String url, int stage) {
		// Only navigations whose stage equals triggerType (1 unless changed) start a check.
		if(!TextUtils.isEmpty(url) && stage == triggerType){
			refreshTask(url);
		}
	}
	
	// 标示该页面是否需要被拦截 
	public boolean isBlockedType(SecurityInfo si){
		if(si == null){
			return false;
		}
		
		// Level 4 is never blocked, even when the config lists it.
		if (si.securityLevel == 4) {
			return false;
		}
		
		String conf = MiniQbConfig.getInstance().getSecurityCheckConfig();
	    
		if(!TextUtils.isEmpty(conf)){
			// The config is a comma-separated list of levels, e.g. "3,5" blocks levels 3 and 5; a
			// segment such as " 5" with a space fails parseInt and is skipped.
			String[] segs = conf.split(",");
			if(segs != null){
				for (String seg : segs) {
					try {
						int code = Integer.parseInt(seg);
						
						if(si.securityLevel == code){
							return true;
						}		
					} catch (Exception e) {
					}
				}
			}
		}
		
		return false;
	}
	
	// 页面是否可进行检测
	public boolean isCheckable(String url){
		return  !TextUtils.isEmpty(url) && 
		        !UrlUtils.isIntranet(url) && 
		        !UrlUtils.isLocalhost(url) &&
		        !UrlUtils.isFileUrl(url) &&
		        !UrlUtils.isDataUrl(url);
	}
	
	// 保存安全数据
	public void saveTask(SecurityInfo item){
		
		if(store != null){
			// Chooses insert or update by a synchronous lookup and then queues the write. The
			// cache is updated at once, before the queued write completes.
			if(isStored(item.fileKey)){
							
				store.update(toContentValues(item));
			}else {

				store.insert(toContentValues(item));		
			}
			
			updateCache(item);
		}
			
	}
}
