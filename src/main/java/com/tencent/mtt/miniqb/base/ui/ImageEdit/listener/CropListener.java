package com.tencent.mtt.miniqb.base.ui.ImageEdit.listener;

/**
 * Told by the canvas when the crop frame or rotation has changed, so that restore can be offered.
 */
public interface CropListener {
    /**
     * Called on every frame drag move, so many times per gesture.
     */
    void enableRestore();
}
