/*
 * Decodes encoded image bytes into a Bitmap once, at construction. It keeps the scale settings
 * used so callers can tell whether a cached copy matches a requested size. The shorter
 * constructors supply no target size, auto-crop on and the default scale mode.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

import android.graphics.Bitmap;

import com.evlabex.tencent.common.utils.bitmap.BitmapUtils;
import com.evlabex.tencent.common.utils.bitmap.ScaleConfig;

public class BitmapHolder {
    private Bitmap bitmap;
    private ScaleConfig options;

    public BitmapHolder(byte[] data) {
        this(data, 0, 0);
    }

    public BitmapHolder(byte[] data, int targetWidth, int targetHeight) {
        this(data, targetWidth, targetHeight, true);
    }

    public BitmapHolder(byte[] data, int targetWidth, int targetHeight, boolean autoCrop) {
        this(data, targetWidth, targetHeight, autoCrop, BitmapUtils.defaultScaleMode);
    }

    public BitmapHolder(byte[] data, int targetWidth, int targetHeight, boolean autoCrop, int scaleMode) {
        // Options stay null unless both sides are positive, so 0 by 0, or any non-positive side,
        // asks for a plain decode.
        if (targetWidth > 0 && targetHeight > 0)
            this.options = new ScaleConfig(targetWidth, targetHeight, autoCrop, scaleMode);
        this.bitmap = BitmapUtils.decodeByteArray(data, this.options);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ScaleConfig getOptions() {
        return options;
    }

    public int getMemorySize() {
        // Estimates two bytes per pixel, so a 100 by 50 bitmap reports 10000; a recycled or
        // undecoded holder reports 0.
        return bitmap != null ? bitmap.getWidth() * bitmap.getHeight() * 2 : 0;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
