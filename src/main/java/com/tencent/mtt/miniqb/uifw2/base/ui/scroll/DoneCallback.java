package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

/**
 * Told when an animated move of the list has finished.
 */
public interface DoneCallback {
    /**
     * Takes no arguments; a listener that needs the final position reads it itself.
     */
    void onDone();
}
