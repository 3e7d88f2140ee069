package com.tencent.mtt.miniqb.base.ui.ImageEdit.listener;

/**
 * Start and end of a stroke or drag on the editing canvas.
 */
public interface ViewStateListener {
    /**
     * The canvas calls this when a stroke starts; sticker drags do not call it.
     */
    void onActionStart();

    void onActionEnd();

    /**
     * Sent instead of onActionEnd when a started stroke is cancelled.
     */
    void onActionCancel();
}
