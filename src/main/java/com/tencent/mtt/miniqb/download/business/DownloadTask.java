/*
 * Carries one download request from the business layer: callers fill its public fields, and the
 * constructor sets nothing beyond the field defaults.
 */
package com.tencent.mtt.miniqb.download.business;

/**
 * 业务层的下载请求：网页下载、图片保存等把要下载的内容填在这里，交给 DownloadManager.startDownload
 */
public class DownloadTask {
    public String url;
    /** 由 UrlResolver 解析后的地址 */
    public String resolvedUrl;
    /** 网页传来的打开地址，用完整浏览器打开时带上 */
    public String openUrl;
    public String fileName;
    /** 保存目录，为空时用默认下载目录 */
    public String folderPath;
    public String savePath;
    public long fileSize;
    public String referer;
    public String overrideReferer;
    public String iconUrl;
    public String sourcePage;
    /** 0x1 可直接打开，0x20 后台（不显示进度），0x20000 POST 请求 */
    public int flags;
    public int type;
    public String annotation;
    public int netFlag;
    public long extFlag;
    public String appName;
    public String appId;
    public String channelId;
    public String packageName;
    public String initialPackageName;
    public String versionName;
    public boolean forceRedownload;
    public String extra;
    public String userAgent;
    public String mimeType;
    public int downloadType;
    public String postData;
    /**
     * Starts true, so progress is shown unless a caller turns it off.
     */
    public boolean showProgress = true;
    /**
     * Receives the engine task that corresponds to this request.
     */
    public TaskCallback taskCallback;

    public DownloadTask() {
    }

    /**
     * Takes the engine's DownloadTask, a different class of the same simple name, hence the fully
     * qualified type.
     */
    public interface TaskCallback {
        void onTaskAdded(com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask task);
    }
}
