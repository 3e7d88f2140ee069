// Stand-in for the web view SDK's download listener.
package com.tencent.smtt.export.external.interfaces;

public interface DownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength);

    void onDownloadVideo(String url, long videoSize, int videoTime);
}
