package com.tencent.mtt.miniqb.uifw2.base.ui.bar;

import android.content.Context;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

/**
 * A horizontal bar of function buttons at the edge of a panel.
 */
public class FunctionBar extends QBLinearLayout {

    public FunctionBar(Context context) {
        super(context);
        // Set only here; a later setOrientation call overrides it.
        setOrientation(HORIZONTAL);
    }
}
