package com.tencent.mtt.miniqb.download.business.qbbridge;

/**
 * Marks the object that the download proxy asks for the page the download came from
 * (BusinessEngine hands it to the proxy's initCurrentUrlProvider).
 */
public interface DownloadFinishCallback {

    /**
     * The address of the page the download came from.
     */
    String getCurrentUrl();
}
