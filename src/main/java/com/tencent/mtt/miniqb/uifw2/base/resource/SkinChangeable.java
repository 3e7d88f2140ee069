package com.tencent.mtt.miniqb.uifw2.base.resource;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A view that a parent QBFrameLayout may draw on top of its children (addOverlayView).
 */
public interface SkinChangeable {
    void setDrawEnabled(boolean enabled);

    boolean isVisible();

    boolean shouldDrawOnParent();

    void setDrawingOnParent(boolean drawingOnParent);

    /**
     * Fills outRect, which the caller supplies, with the area to draw.
     */
    void getDrawingRect(Rect outRect);

    void draw(Canvas canvas);
}
