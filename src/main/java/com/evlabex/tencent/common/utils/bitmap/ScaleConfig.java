/*
 * Carries the target box and crop settings that BitmapUtils.decodeSampled reads; a width or height
 * of 0 or less means no resizing. The defaults crop to fit and copy BitmapUtils.defaultScaleMode
 * as it stands at construction.
 */
package com.evlabex.tencent.common.utils.bitmap;

public class ScaleConfig {
    public int targetWidth;
    public int targetHeight;
    public boolean cropToFit = true;

    public int scaleMode = BitmapUtils.defaultScaleMode;

    public ScaleConfig() {
        this(0, 0);
    }

    public ScaleConfig(int w, int h) {
        this(w, h, true, BitmapUtils.defaultScaleMode);
    }

    public ScaleConfig(int w, int h, boolean crop, int scale_mode) {
        targetWidth = w;
        targetHeight = h;
        cropToFit = crop;
        scaleMode = scale_mode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if (obj != null) {
            ScaleConfig scaleConfig = (ScaleConfig) obj;
            // Equal when all four fields match; decodeSampled may rewrite scaleMode, which can
            // change this result later.
            if (scaleConfig.targetHeight == targetHeight && scaleConfig.targetWidth == targetWidth && scaleConfig.cropToFit == cropToFit && scaleMode == scaleConfig.scaleMode) {
                eq = true;
            }
        }

        return eq;
    }

}
