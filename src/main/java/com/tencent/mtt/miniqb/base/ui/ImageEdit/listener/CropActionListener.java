package com.tencent.mtt.miniqb.base.ui.ImageEdit.listener;

/**
 * The crop toolbar's four buttons.
 */
public interface CropActionListener {
    void rotate();

    /**
     * Offered once CropListener.enableRestore has been called.
     */
    void restore();

    void confirm();

    void cancel();
}
