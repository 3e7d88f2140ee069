/*
 * Runs depth-first searches over a view tree for the tests: find returns the first view of a given
 * type, and showsText reports whether a shown TextView holds the given text.
 */
package com.tencent.mtt.miniqb.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Searches of a view tree shared by the window's tests.
 */
public class ViewTrees {

    /**
     * Checks v itself before its children, in child order, so the first match in pre-order wins;
     * returns null when nothing matches.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Whether a TextView under v shows exactly text.
     */
    public static boolean showsText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // A text match counts only if isShown holds, which needs this view and all of its
            // ancestors to be visible.
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
