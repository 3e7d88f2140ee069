package com.tencent.mtt.miniqb.uifw2.base.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

public class DrawableFactory {
    /** The bitmap drawn in the given colour; null for a null bitmap. */
    public static Drawable create(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        // Built with the module's resources so that the bitmap's density is scaled for this
        // display.
        return new AlphaDrawable(new BitmapDrawable(ResourceUtil.getResources(), bitmap), color);
    }
}
