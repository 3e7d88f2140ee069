package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.graphics.Bitmap;

/**
 * One decoded GIF frame, the whole logical screen as it looks while the frame shows; frames are
 * chained in file order.
 */
public class GifFrame {
    /**
     * Always the full logical screen, not just the image's rectangle.
     */
    public Bitmap bitmap;
    /**
     * In milliseconds.
     */
    public int delay;
    /**
     * Null on the last frame decoded so far.
     */
    public GifFrame next;

    public GifFrame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }
}
