package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds out whether a view under the finger can scroll itself, so that a scrolling parent leaves
 * the gesture to it.
 */
public class NestedScrollHelper {

    /** A view that tells by itself whether it can still scroll by a distance. */
    public interface ScrollAware {
        boolean canScrollVertical(int dy);

        boolean canScrollHorizontal(int dx);
    }

    /**
     * True if a descendant of v at (x, y) (in v's coordinates) can scroll against the finger's
     * move delta; with checkSelf, v itself counts too.
     */
    public static boolean canChildScroll(View v, boolean checkSelf, boolean vertical, int delta, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            // Last child first: it is drawn on top, so it is the one under the finger.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // The point is moved by v's scroll into content coordinates, then into the child's
                // own coordinates.
                if (child.getVisibility() == View.VISIBLE
                        && x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canChildScroll(child, true, vertical, delta, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // Children are searched either way; checkSelf only decides whether v itself is asked.
        if (!checkSelf) {
            return false;
        }
        if (v instanceof ScrollAware) {
            ScrollAware aware = (ScrollAware) v;
            // -delta: a finger moving down (delta > 0) needs the content to scroll up, in the
            // negative direction.
            return vertical ? aware.canScrollVertical(-delta) : aware.canScrollHorizontal(-delta);
        }
        return vertical ? v.canScrollVertically(-delta) : v.canScrollHorizontally(-delta);
    }
}
