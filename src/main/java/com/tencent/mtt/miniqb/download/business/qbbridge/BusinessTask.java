package com.tencent.mtt.miniqb.download.business.qbbridge;

import android.os.Bundle;

/**
 * Download events of a full-browser download started through BusinessEngine or StringResUtil.
 * The first argument tells whether the event belongs to a repeated download.
 */
public interface BusinessTask {

    void onDownloadStart(boolean isDownloadAgain);

    /**
     * The first argument here is isNetFlow, and in onDownloadPause it is cancelled, not the
     * repeated-download flag.
     */
    void onDownloadProgress(boolean isNetFlow, int progress);

    void onDownloadPause(boolean cancelled, int errorCode);

    void onDownloadResume(boolean isDownloadAgain, int fromFlow);

    void onDownloadSucess(boolean isDownloadAgain, String saveFile, Bundle extras);

    void onDownloadFailed(boolean isDownloadAgain, Bundle extras);
}
