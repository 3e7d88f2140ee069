package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

/**
 * Something that draws pull-to-refresh parts and is asked to redraw when they change.
 */
public interface RefreshCallback {
    /**
     * Same signature as View.postInvalidate, so a View subclass implements this with no extra
     * code.
     */
    void postInvalidate();
}
