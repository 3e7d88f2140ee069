package com.tencent.mtt.miniqb.base.ui.ImageEdit.listener;

/**
 * The share popup: onShare gets the share target (1 friend, 2 favourite, 3 other), onSave the
 * saved file's path, or null after a share.
 */
public interface OverlayListener {
    void onSave(String path);

    /**
     * Only 1, 2 and 3 are given a meaning.
     */
    void onShare(int type);
}
