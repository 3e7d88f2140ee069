package com.tencent.mtt.miniqb.uifw2.base.ui.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Draws a drawable in one colour: its shape keeps its own alpha and takes the colour, including
 * the colour's alpha (e.g. an icon tinted for the pressed state or the night skin).
 */
public class AlphaDrawable extends DrawableWrapper {
    public AlphaDrawable(Drawable source, int color) {
        super(source);
        // Tints source itself; SRC_IN keeps the shape's alpha as a mask and replaces its colour.
        source.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        source.setAlpha(android.graphics.Color.alpha(color));
    }
}
