package com.tencent.mtt.miniqb.uifw2.base.ui.edittext;

/**
 * The bar around an edit field: gives the field its look and text, and hears about its edits,
 * focus and keys.
 */
public interface EditTextHost {
    int getBackgroundColor();

    int getTextColor();

    float getTextSize();

    String getText();

    int getMaxLength();

    /** The field's text after an edit. */
    void setTagValue(String value);

    /** 0 when the field was activated (the hint comes back), other values hide the hint. */
    void onFocusToggle(int flags);

    void onEditorAction(int actionCode);

    void onEditFocusChanged(boolean gainFocus);

    void onBackPressed();

    int getCloseVisibility();

    void focusEditText();

    int getCloseWidth();
}
