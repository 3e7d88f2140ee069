package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

/**
 * Told when a programmatic scroll has settled at its target.
 */
public interface ScrollEndCallback {
    /**
     * Takes no arguments; a listener reads the final scroll offset itself.
     */
    void onScrollEnd();
}
