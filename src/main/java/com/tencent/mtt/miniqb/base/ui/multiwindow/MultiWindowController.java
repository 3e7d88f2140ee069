/*
 * Keeps one process-wide controller that opens and closes the multi-window panel and refreshes the
 * window-count icons. show builds a new MultiWindowView and sets the busy flag. Only the panel's
 * hide callback clears that flag, so further show calls do nothing until a dismiss has finished
 * hiding. dismiss decides by the panel's own animating flag: while the panel is still sliding in,
 * it waits 250 ms (the slide-in duration) before hiding; otherwise it hides at once. refresh
 * updates both the panel's count icon and the launcher toolbar's icon.
 */
package com.tencent.mtt.miniqb.base.ui.multiwindow;

import android.content.Context;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;

public class MultiWindowController {

    private static MultiWindowController instance;

    private MultiWindowView panel;
    private boolean animating;

    private MultiWindowController() {
        this.animating = false;
    }

    public static MultiWindowController getInstance() {
        if (instance == null) {
            synchronized (MultiWindowController.class) {
                if (instance == null) {
                    instance = new MultiWindowController();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton, so the next getInstance builds a fresh controller with no panel and the
     * busy flag false.
     */
    public static void reset() {
        instance = null;
    }

    public void show(Context context) {
        if (isAnimating()) {
            return;
        }

        if (isShowing()) {
            return;
        }

        animating = true;

        panel = new MultiWindowView(context);
        panel.show();
    }

    public void dismiss(final boolean animate) {
        // The panel is still animating in: hide it after the animation's duration
        if (isAnimating() && isShowing() && panel != null) {
            panel.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (panel != null) {
                        panel.hide(animate, new Runnable() {
                            @Override
                            public void run() {
                                animating = false;
                            }
                        });
                        panel = null;
                    }
                }
            }, 250);
        }

        if (isAnimating() && !isShowing() && panel != null) {
            panel.hide(animate, new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            });
            panel = null;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isShowing() {
        // True only while a panel exists and its own show or hide animation is running; a fully
        // shown panel reports false here.
        return panel != null && panel.isAnimating();
    }

    public void refresh() {
        if (panel != null) {
            panel.updateCountIcon();
        }

        if (MiniQbLauncher.midPageView != null && MiniQbLauncher.midPageView.getToolbar() != null) {
            MiniQbLauncher.midPageView.getToolbar().refreshWindowIcon();
        }
    }

}
