package com.tencent.mtt.miniqb.download.engine.tbsdownload;

/**
 * Observer of the stat keys that a download back end reports.
 */
public interface DownloadOptions {
    /**
     * RequestBuilder calls this only when a key is non-null and non-empty.
     */
    void onStat(String key);
}
