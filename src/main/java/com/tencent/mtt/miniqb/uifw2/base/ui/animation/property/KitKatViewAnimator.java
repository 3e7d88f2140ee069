package com.tencent.mtt.miniqb.uifw2.base.ui.animation.property;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * From API 19 on the view's ViewPropertyAnimator reports each frame itself, so the update callback
 * is driven by it instead of by a second animator running beside it.
 */
@SuppressLint("NewApi")
class KitKatViewAnimator extends PropertyViewAnimator {

    KitKatViewAnimator(View v) {
        super(v);
    }

    @Override
    public void start() {
        final ValueCallback2 callback = updateCallback;
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa != null) {
            // A null callback clears any update listener left on the view's animator by an earlier
            // start.
            vpa.setUpdateListener(callback == null ? null : new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    callback.update(animation.getAnimatedFraction());
                }
            });
        }
        // The field is cleared while super.start runs, so the callback is driven only through the
        // listener set above. It is then restored, so the next start can use it again.
        updateCallback = null;
        super.start();
        updateCallback = callback;
    }
}
