package com.tencent.mtt.miniqb.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

import java.net.URLEncoder;

/**
 * View helpers: dp to pixels, state drawables and colour lists (normal, pressed, then
 * selected/focused), and search urls.
 */
public class ViewUtils {

    /**
     * A search for the words that follow, e.g. searchUrlPrefix + encodeQuery("天气").
     */
    public static String searchUrlPrefix = "http://search.mini.example/s?q=";

    private static float density() {
        // Falls back to the system density until the module's density is set to a positive value.
        return ResourceUtil.density > 0 ? ResourceUtil.density : Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Pixels for dp at the module's density, rounded: 24 dp at density 2 gives 48.
     */
    public static int dpToPx(float dp) {
        // The cast truncates towards zero, so the added 0.5 rounds correctly only for non-negative
        // dp.
        return (int) (dp * density() + 0.5f);
    }

    public static int dpToPx(float dp, Context context) {
        // Uses the context's density instead of the module's.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static StateListDrawable createStateDrawable(Drawable normal, Drawable pressed, Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        // States are matched in order, so pressed wins over selected and focused; the empty set
        // last matches everything else.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{android.R.attr.state_focused}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * The same from drawable names in the resource apk.
     */
    public static StateListDrawable createStateDrawable(String normal, String pressed, String selected) {
        return createStateDrawable(ResourceUtil.getDrawable(normal), ResourceUtil.getDrawable(pressed), ResourceUtil.getDrawable(selected));
    }

    /**
     * The same from plain colours, e.g. a list row's background.
     */
    public static StateListDrawable createStateDrawable(int normal, int pressed, int selected) {
        return createStateDrawable(new ColorDrawable(normal), new ColorDrawable(pressed), new ColorDrawable(selected));
    }

    public static ColorStateList createColorStateList(int normal, int pressed, int selected, int disabled) {
        // The first match wins: a disabled view gets the disabled colour even when pressed or
        // selected.
        return new ColorStateList(new int[][]{
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {}
        }, new int[]{disabled, pressed, selected, normal});
    }

    /**
     * The trimmed words, URL-encoded as UTF-8 for a query string.
     */
    public static String encodeQuery(String words) {
        // null gives an empty query instead of an exception.
        if (words == null)
            return "";
        try {
            // URLEncoder turns a space into "+", as in form-encoded query strings.
            return URLEncoder.encode(words.trim(), "UTF-8");
        } catch (Exception e) {
            return words;
        }
    }
}
