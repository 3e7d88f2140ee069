package com.tencent.mtt.miniqb.basemodule.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a tip view at the bottom of a parent view for a while, then hides it.
 */
public class TipsPopupWindow extends PopupWindow {
    private final View parent;

    public TipsPopupWindow(View parent, View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.parent = parent;
        setAnimationStyle(android.R.style.Animation_Toast);
    }

    /** duration 0 shows the tip for 2 s, 1 for 4 s, larger values are milliseconds. */
    public void showFor(int duration) {
        long millis = duration == 0 ? 2000 : duration == 1 ? 4000 : duration;
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, parent.getHeight() / 8);
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, millis);
    }
}
