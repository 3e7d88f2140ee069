/*
 * dpToPx scales a dp value by the density of the system display metrics and rounds it to whole
 * pixels; DimenRes turns each framework size into pixels once, when that nested class is first
 * loaded, so its constants keep the density seen at that moment.
 */
package com.tencent.mtt.miniqb.uifw2.base.resource;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the screen density, and holds the framework's fixed sizes in pixels.
 */
public class DimenUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds half up for non-negative input: at density 2.75,
        // 10 dp gives 27.5 + 0.5 = 28.0, so 28 px; at density 1.5, 3 dp gives 4.5 + 0.5 = 5. The
        // cast truncates toward zero, so negative dp rounds differently, e.g. -1 dp at density 2
        // gives -1.5, cast to -1.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static class DimenRes {
        // BadgeView
        public static final int defaultTextSize = dpToPx(10);
        public static final int defaultOffsetX = dpToPx(4);
        public static final int defaultOffsetY = dpToPx(4);
        public static final int defaultBaseline = dpToPx(2);
        // ScrollContainer
        public static final int SCROLLBAR_HEIGHT = dpToPx(3);
        public static final int SCROLLBAR_MARGIN = dpToPx(2);
        public static final int SCROLLBAR_WIDTH = dpToPx(3);
        public static final int SCROLLBAR_MIN_LENGTH = dpToPx(24);
        public static final int OVERSCROLL_DISTANCE = dpToPx(80);
        // ToggleSwitch
        public static final int switchHeight = dpToPx(28);
        public static final int switchWidth = dpToPx(48);
        public static final int switchButtonSize = dpToPx(28);
        // AnnulusProgressButton
        public static final int progressStrokeWidth = dpToPx(2);
        // ScrollRecyclerView
        public static final int scrollbarMinHeight = dpToPx(24);
        public static final int scrollbarWidth = dpToPx(3);
        public static final int scrollbarMargin = dpToPx(2);
        public static final int fastScrollThreshold = dpToPx(1600);
        public static final int scrollbarStyleSize = dpToPx(1);
        // TitleBarLayout
        public static final int DEFAULT_PADDING_HORIZONTAL = dpToPx(12);
        public static final int DEFAULT_PADDING_VERTICAL = dpToPx(8);
        // ScrollHelper
        public static final int ICON_GAP = dpToPx(6);
        public static final int TRIGGER_DISTANCE = dpToPx(64);
        // QBTextButton
        public static final int buttonPadding = dpToPx(2);
        public static final int hollowButtonTextSize = dpToPx(14);
        public static final int progressButtonTextSize = dpToPx(16);
        public static final int midpageButtonTextSize = dpToPx(16);
        // RefreshLoadingView
        public static final int textMargin = dpToPx(6);
        public static final int loadingHeight = dpToPx(48);
    }
}
