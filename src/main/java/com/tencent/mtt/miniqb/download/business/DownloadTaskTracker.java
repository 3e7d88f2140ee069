/*
 * Keeps one process-wide set of URLs whose confirmation sheet is showing, so a second sheet for
 * the same URL is refused until the URL is untracked.
 */
package com.tencent.mtt.miniqb.download.business;

import java.util.HashSet;

/**
 * 记下正在显示确认框的下载地址，避免同一地址重复弹框；segmentSize 为上报安装包摘要时取的文件尾长度
 */
public class DownloadTaskTracker {
    /**
     * Created on first getInstance and kept for the life of the process.
     */
    static DownloadTaskTracker instance = null;
    public int segmentSize = 64 * 1024;
    final HashSet<String> urls = new HashSet<String>();

    public static synchronized DownloadTaskTracker getInstance() {
        if (instance == null) {
            instance = new DownloadTaskTracker();
        }
        return instance;
    }

    /**
     * 返回 false 表示该地址已在显示
     */
    public synchronized boolean track(String url) {
        // String.valueOf turns null into "null", so null URLs all share one entry instead of
        // throwing.
        return urls.add(String.valueOf(url));
    }

    /**
     * Until this runs for a URL, track keeps returning false for it.
     */
    public synchronized void untrack(String url) {
        urls.remove(String.valueOf(url));
    }
}
