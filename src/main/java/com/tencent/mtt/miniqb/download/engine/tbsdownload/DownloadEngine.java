/*
 * Contract for a download backend: registering task and state listeners, setting options, starting
 * and opening downloads, and querying status.
 */
package com.tencent.mtt.miniqb.download.engine.tbsdownload;

import android.content.Context;
import android.os.Bundle;

public interface DownloadEngine {
    void addListener(DownloadTask listener);

    void addTaskListener(DownloadTaskState listener);

    boolean isPaused();

    void removeListener(DownloadTask listener);

    void removeTaskListener(DownloadTaskState listener);

    void setOptions(DownloadOptions options);

    /**
     * Returns an int id; the proxy in this package returns 0 when it has no backend.
     */
    int startDownload(Context context, String directory, String name, String url, DownloadTask listener, Bundle args);

    boolean openDownload(Context context, String name, String pkgName, Bundle extras);

    boolean isRunning();

    int getStatus();
}
