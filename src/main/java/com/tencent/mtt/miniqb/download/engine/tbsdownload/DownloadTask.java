package com.tencent.mtt.miniqb.download.engine.tbsdownload;

/**
 * Marker for a download listener handed to a DownloadEngine.
 */
public interface DownloadTask {
}
