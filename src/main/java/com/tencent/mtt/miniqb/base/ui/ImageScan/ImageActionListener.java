package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.view.View;

/**
 * Taps on a shown image, and the one-time notice that ZoomImageView gives on its first zoom or
 * drag and AnimateView once its GIF has played through.
 */
public interface ImageActionListener {
    /**
     * ImageShareView toggles its bars on this tap.
     */
    void onImageClick();

    boolean onImageLongClick(View view);
}
