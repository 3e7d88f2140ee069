/*
 * Holds the launch options for opening a page: a URL, a source tag and flags read from a string
 * map, plus bitmap, boolean, byte and Bundle extras that EntryParamsBuilder fills in. The map
 * constructor hands its map to applyParams. applyParams reads each known key through
 * parseIntOrDefault or parseBooleanOrDefault and keeps the whole map for getFileArgs. parseParams
 * turns a flat JSON object into such a map. An entryId from 100 to 127 forces windowType to 1,
 * both here and in EntryParamsBuilder.build.
 */
package com.tencent.mtt.miniqb.launch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class EntryParams {
    /**
     * The map last given to applyParams, kept by reference and not copied; it stays null until a
     * non-empty map is applied, and getFileArgs returns it.
     */
    private Map<String, String> rawParams = null;

    /**
     * Source tag, empty by default; the map constructor or EntryParamsBuilder.setSource sets it
     * and getSource returns it.
     */
    protected String fromWhere = "";

    protected String url = "";


    protected boolean downloadMode = false;

    //entryId
    protected int entryId = 0;

    //统计使用的bootStat
    protected String statKey = null;

    //窗口类型，取值0或1
    protected int windowType = 0;

    //窗口是否可以自动销毁
    protected boolean allowAutoDestroy = true;

    //是否为打开本地文件
    protected boolean localFile = false;

    //是否全屏模式
    protected boolean fullScreen = false;

    //是否进入窗口时的动画
    protected boolean withAnimation = true;

    //是否夜间模式
    protected boolean nightMode = false;



    /**
     * Parsed from the downloadOnly key; isRedirectEnabled returns this value.
     */
    protected boolean downloadOnly = false;
    //是否为视频窗口
    protected boolean videoType = false;

    /**
     * These extras, like bundle below, have no map key, so they stay null unless
     * EntryParamsBuilder sets them.
     */
    protected Map<String, Bitmap> bitmaps = null;

    protected Map<String, Boolean> booleans = null;

    protected Map<String, byte[]> bytes = null;

    protected Bundle bundle = null;


    /**
     * Every other field keeps its default; EntryParamsBuilder calls this with an empty string.
     */
    public EntryParams(String url) {
        this.url = url;
    }

    /**
     * A url entry in params can replace the url argument, because applyParams runs after the field
     * is assigned.
     */
    public EntryParams(Map<String, String> params, String url, String fromWhere) {
        this.url = url;
        this.fromWhere = fromWhere;
        applyParams(params);
    }



    /**
     * Null, empty or non-numeric text gives def: "12" gives 12, while "12a" or "" gives def.
     */
    private int parseIntOrDefault(String strVal, int def) {
        int val = def;
        if(!TextUtils.isEmpty(strVal)) {
            try{
                val = Integer.parseInt(strVal);
            }catch (Exception e){

            }
        }
        return val;
    }



    /**
     * Flattens a top-level JSON object into strings through optString and drops entries with empty
     * keys. It returns null for empty input or for any parse failure, and an empty map for "{}".
     */
    public static HashMap<String, String> parseParams(String jsonString) {
        HashMap<String, String> temp = null;
        if(!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                temp = new HashMap<String, String>();
                Iterator<String> iter = jsonObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if(!TextUtils.isEmpty(key)) {
                        temp.put(key, jsonObj.optString(key));
                    }
                }
            } catch (Throwable e) {
                temp = null;
            }

        }
        return temp;
    }



    /**
     * A null or empty map leaves all defaults and rawParams unchanged. A key is applied only when
     * present, so an absent key keeps the field's current value. A present value that can't be
     * parsed falls back to the default passed to the parser.
     */
    private void applyParams(Map<String, String>  params) {
        if(params == null || params.isEmpty()) {
            return;
        }

        rawParams = params;


        //仅下载
        if(params.containsKey("downloadOnly")) {
            downloadOnly = parseBooleanOrDefault(params.get("downloadOnly"), false);
        }

        if(params.containsKey("entryId")) {
            entryId = parseIntOrDefault(params.get("entryId"), 0);
            // Entry ids 100 to 127 force window type 1, so entryId "105" sets windowType to 1 even
            // with no windowType key.
            if(entryId >= 100 && entryId <= 127) {
                windowType = 1;
            }
        }

        // The key is matched case-sensitively and its value is stored as is, so an empty string
        // stays empty rather than becoming null.
        if(params.containsKey("StatKey")) {
            statKey = params.get("StatKey");
        }


        // This runs after entryId, so the 100 to 127 range still wins. Any value other than 0 or 1
        // falls back to 0: "2" gives 0, and "1" gives 1 unless the entry id already forces it.
        if(params.containsKey("windowType")) {
            windowType = parseIntOrDefault(params.get("windowType"), 0);
            if(entryId >= 100 && entryId <= 127) {
                windowType = 1;
            } else if(windowType != 1 && windowType != 0) {
                windowType = 0;
            }
        }


        if(params.containsKey("allowAutoDestroy")) {
            allowAutoDestroy = parseBooleanOrDefault(params.get("allowAutoDestroy"), true);
        }

        if(params.containsKey("local")) {
            localFile = parseBooleanOrDefault(params.get("local"), false);
        }

        if(params.containsKey("fullscreen")) {
            fullScreen = parseBooleanOrDefault(params.get("fullscreen"), false);
        }


        //是否有窗口动画
        if(params.containsKey("animator")) {
            withAnimation = parseBooleanOrDefault(params.get("animator"), true);
        }

        // A url entry overrides the constructor's url, even when its value is empty.
        if(params.containsKey("url")) {
            this.url = params.get("url");
        }

        if(params.containsKey("nightmode")) {
            nightMode = parseBooleanOrDefault(params.get("nightmode"), false);
        }

        if(params.containsKey("videoType")) {
            videoType = parseBooleanOrDefault(params.get("videoType"), false);
        }

    }


    /**
     * Case is folded before parsing, so "TRUE" gives true. Any non-empty text other than "true"
     * gives false, not defaultValue; only null or empty text keeps defaultValue.
     */
    private boolean parseBooleanOrDefault(String boolValString, boolean defaultValue) {
        boolean boolVal = defaultValue;
        if(!TextUtils.isEmpty(boolValString)) {
            try {
                boolVal = Boolean.parseBoolean(boolValString.toLowerCase());
            }
            catch (Exception e) {

            }
        }
        return boolVal;
    }


    public Map<String, String> getFileArgs() {
        return rawParams;
    }

    public void setPositionId(int entryId) {
        this.entryId = entryId;
    }

    public String getSource() {
        return fromWhere;
    }

    public String getUrl() {
        return url;
    }

    public int getPositionId() {
        return entryId;
    }

    public String getStatKey() {
        return statKey;
    }

    /**
     * Returns allowAutoDestroy, which is true unless the allowAutoDestroy key says otherwise.
     */
    public boolean getMonitorFlag() {
        return allowAutoDestroy;
    }

    public boolean isFileRequest() {
        return localFile;
    }

    /**
     * True when the fullscreen key parsed as true or EntryParamsBuilder.setUseMini(true) was
     * called.
     */
    public boolean isToolbarHidden() {
        return fullScreen;
    }

    public boolean isWithAnimation() {
        return withAnimation;
    }

    public int getWindowType() {
        return windowType;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isVideoType() {
        return videoType;
    }

    public Map<String, Bitmap> getBitmaps() {
        return bitmaps;
    }

    public Map<String, Boolean> getLocalFlags() {
        return booleans;
    }

    public Map<String, byte[]> getExtraData() {
        return bytes;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Returns the downloadOnly flag parsed from the map.
     */
    public boolean isRedirectEnabled() {
        return downloadOnly;
    }

    /**
     * Meant for logging; the map and Bundle extras and the night mode and video flags are left out
     * of it.
     */
    @Override
    public String toString() {
        return "entryUrl=" + url + ", dowloadMode=" + downloadMode +
                ", mFromWhere=" + fromWhere + ", mEntryId=" + entryId +
                ", mBootStatKey" + statKey + ", mWindowType=" + windowType +
                ", mAllowAutoDestroy=" + allowAutoDestroy + ", mIsLocalFile=" + localFile +
                ", mFullScreenMode=" + fullScreen + ", mWithAnimation=" + withAnimation +
                ", mDownloadOnly=" + downloadOnly;
    }
}
