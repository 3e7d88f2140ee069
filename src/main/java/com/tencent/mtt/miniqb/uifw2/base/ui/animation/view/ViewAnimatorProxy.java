package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Entry point of the view property animations: the view's own ViewPropertyAnimator.
 */
public class ViewAnimatorProxy {
    public static ViewPropertyAnimator animate(View view) {
        // View.animate returns the same animator every time for a given view, so repeated calls
        // share its state.
        return view.animate();
    }
}
