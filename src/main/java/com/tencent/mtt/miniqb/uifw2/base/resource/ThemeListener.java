package com.tencent.mtt.miniqb.uifw2.base.resource;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;

/**
 * A view that reloads its skin when the day/night mode changes. Containers pass the call on to their
 * children that implement it.
 */
public interface ThemeListener {
    /**
     * Called after QBUIAppEngine.sIsDayMode already holds the new mode.
     */
    void refreshTheme();

    SkinHelper getSkinHelper();
}
