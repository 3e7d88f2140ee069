package com.tencent.mtt.miniqb.uifw2.base.ui.base;

/**
 * Told of every change of the text in an input bar.
 */
public interface InputTextListener {
    /**
     * view is the bar whose text changed, so one listener can serve several bars.
     */
    void onTextChanged(InputBarLayout view, String text);
}
