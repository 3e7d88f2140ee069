package com.tencent.mtt.miniqb.base.ui.suggest;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field of the address bar and of the find-in-page bar; it keeps EditText's own
 * selection and context menu.
 */
public class ContextMenuEditText extends EditText {

    /**
     * Only the code constructor exists; inflating from XML needs the (Context, AttributeSet) one.
     */
    public ContextMenuEditText(Context context) {
        super(context);
    }
}
