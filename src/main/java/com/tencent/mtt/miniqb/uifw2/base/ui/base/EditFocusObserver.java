package com.tencent.mtt.miniqb.uifw2.base.ui.base;

/**
 * Follows the focus of one edit field and its attachment to the window.
 */
public interface EditFocusObserver {
    void attach(MttEditTextViewNew editText);

    /**
     * focus is true when the field gains focus and false when it loses it.
     */
    void onFocusChanged(boolean focus);

    void onAttached();

    void onDetached();
}
