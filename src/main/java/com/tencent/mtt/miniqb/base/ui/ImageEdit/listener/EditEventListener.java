package com.tencent.mtt.miniqb.base.ui.ImageEdit.listener;

import android.view.View;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.util.EditStyle;

/**
 * Cancel and Done of the text editor; Done hands back the edited style.
 */
public interface EditEventListener {
    void onCancel(View view);

    /**
     * The canvas matches an edited sticker by the identity of this style.
     */
    void onConfirm(View view, EditStyle style);
}
