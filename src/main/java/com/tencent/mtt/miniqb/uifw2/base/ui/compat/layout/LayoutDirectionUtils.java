package com.tencent.mtt.miniqb.uifw2.base.ui.compat.layout;

import android.view.View;

/**
 * Lays a framework view out in the direction of the user's language (right to left for Arabic,
 * Hebrew, ...).
 */
public class LayoutDirectionUtils {
    public static void applyLayoutDirection(View view) {
        // The direction follows the default locale. View.setLayoutDirection needs API 17 or later.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
    }
}
