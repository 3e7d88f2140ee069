package com.tencent.mtt.miniqb.base.ui.ImageEdit.core;

/**
 * What a touch on the editing canvas does: nothing (text stickers can still be dragged), draw,
 * paint mosaic, or move the crop frame.
 */
public enum EditMode {
    NONE,
    GRAFFITI,
    MOSAIC,
    /**
     * Entering CROP resets the frame to the whole image without rotation.
     */
    CROP
}
