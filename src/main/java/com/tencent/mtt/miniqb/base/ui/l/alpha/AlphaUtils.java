/*
 * Sets a view's opacity after clamping the value to the range 0 to 1. On systems flagged as below
 * API 11 it goes through ViewTransformAnimation, and otherwise straight to View.setAlpha. A static
 * block also picks one of a chain of AlphaImpl classes by the running API level.
 */
package com.tencent.mtt.miniqb.base.ui.l.alpha;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import com.tencent.mtt.miniqb.base.ui.image.ViewTransformAnimation;

@SuppressLint("NewApi")
public final class AlphaUtils {

    private static AlphaImpl impl;

    static {
        int apiLevel = Build.VERSION.SDK_INT;

        // The levels are tested from highest to lowest, so the first match wins: API 15 fails the
        // 17 and 16 tests and gets Api14AlphaImpl.
        if (apiLevel >= 17)
            impl = new Api17AlphaImpl();
        else if (apiLevel >= 16)
            impl = new Api16AlphaImpl();
        else if (apiLevel >= 14)
            impl = new Api14AlphaImpl();
        else if (apiLevel >= 11)
            impl = new Api11AlphaImpl();
        else if (apiLevel >= 9)
            impl = new Api9AlphaImpl();
        else
            impl = new BaseAlphaImpl();
    }

    public static void setAlpha(View view, float alpha) {
        // A null view is ignored rather than failing.
        if (view == null) return;

        // Clamp alpha between 0 and 1.
        if (alpha < 0.0f) alpha = 0.0f;
        else if (alpha > 1.0f) alpha = 1.0f;

        if (ViewTransformAnimation.SDK_BELOW_11)
            ViewTransformAnimation.of(view).setAlpha(alpha);
        else
            DirectAlpha.setAlpha(view, alpha);
    }

    interface AlphaImpl {
    }

    static class BaseAlphaImpl implements AlphaImpl{
    }

    static class Api9AlphaImpl extends BaseAlphaImpl {
    }

    static class Api11AlphaImpl extends Api9AlphaImpl {
    }

    static class Api14AlphaImpl extends Api9AlphaImpl {
    }

    @SuppressLint("NewApi")
    static class Api16AlphaImpl extends Api14AlphaImpl {
    }

    static class Api17AlphaImpl extends Api16AlphaImpl {
    }


    /**
     * Keeps the direct View.setAlpha call in its own class.
     */
    private static final class DirectAlpha {
        static void setAlpha(View view, float alpha) {
            view.setAlpha(alpha);
        }
    }
}
