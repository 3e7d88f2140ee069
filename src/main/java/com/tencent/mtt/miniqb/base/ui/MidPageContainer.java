/*
 * Wraps a FloatingOverlay that fills its parent and attaches it on demand to the root layout held
 * by the MidPageHolder singleton. Children are added or updated through addOrUpdateView and
 * updateView, and attaching happens either when the container first becomes visible or when a view
 * is added while the container has no parent. Each attach rebinds the root layout, raises the
 * container and then calls the onHide hook, which does nothing here. updateLayout sizes the
 * container from the holder's activity.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.ScreenUtil;

public class MidPageContainer {
    private FloatingOverlay container;
    private FrameLayout.LayoutParams layoutParams;

    public MidPageContainer(Context context) {
        // Inside the anonymous subclass, this.layoutParams is the overlay's own field, not this
        // class's field; both dimensions are forced to match_parent after the base setup.
        container = new FloatingOverlay(context) {
            @Override
            protected void initLayoutParams() {
                super.initLayoutParams();
                this.layoutParams.height = LayoutParams.MATCH_PARENT;
                this.layoutParams.width = LayoutParams.MATCH_PARENT;
            }
        };
        // ViewGroups skip onDraw by default; clearing the flag lets the container draw.
        container.setWillNotDraw(false);
    }

    /**
     * Reads the root layout at call time, so the holder must have it set before the container
     * attaches.
     */
    private void bindRootLayout() {
        container.setRootLayout(MidPageHolder.getInstance().getRootLayout());
    }

    /**
     * Returns without change when the holder has no activity. Height uses the longer screen side
     * so it is the same in either orientation, e.g. 1080x1920 gives 1920; width stays match_parent
     * and the params are reused across calls.
     */
    public void updateLayout() {
        Activity activity = MidPageHolder.getInstance().getActivity();
        if (activity == null)
            return;

        if (layoutParams == null)
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

        int realHeight = Math.max(ScreenUtil.getScreenWidth(activity),
                ScreenUtil.getScreenHeight(activity));
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams.height = realHeight;

        container.setContainerLayoutParams(layoutParams);
    }

    public void setVisibility(int visibility) {
        // The attached flag gates re-attaching; the container is first removed from any current
        // parent so attachToRoot does not find it already parented.
        if (visibility == View.VISIBLE && container.attached == false) {
            if (container.getParent() instanceof ViewGroup)
                ((ViewGroup) container.getParent()).removeView(container);

            bindRootLayout();
            container.attachToRoot();
            bringToFront();
            onHide();
        }

        // Visibility is applied in every case, including hiding and repeat calls.
        container.setVisibility(visibility);
    }

    public void setClickListener(View.OnClickListener listener) {
        if (container != null)
            container.setOnClickListener(listener);
    }

    /**
     * Exceptions from adding or updating are swallowed, so the attach step below still runs.
     */
    public void addOrUpdateView(View view, FrameLayout.LayoutParams params) {
        if (container == null)
            return;

        try{

            if (view.getParent() == container)
                container.updateViewLayout(view, params);
            else
                container.addView(view, params);

        }catch (Exception e){

        }

        // Attaches only when the container has no parent at all, a different test from the
        // attached flag used in setVisibility.
        if (container.getParent() == null) {
            bindRootLayout();
            container.attachToRoot();
            bringToFront();
            onHide();
        }
    }

    public void bringToFront() {
        if (container != null)
            container.bringToFront();
    }

    public void setBackgroundColor(int color) {
        if (container != null)
            container.setBackgroundColor(color);
    }

    /**
     * Only views already inside the container are updated; unlike addOrUpdateView, this never
     * adds.
     */
    public void updateView(View view, FrameLayout.LayoutParams params) {
        if (view == null)
            return;

        if (view.getParent() != container)
            return;

        container.updateViewLayout(view, params);

        bringToFront();
    }

    /**
     * Alpha (0 to 255) is set on the background drawable, not the view, so children are
     * unaffected; with no background it does nothing.
     */
    public void setAlpha2(int alpha) {
        if (container == null || container.getBackground() == null)
            return;

        container.getBackground().setAlpha(alpha);
        container.invalidate();
    }

    /**
     * Empty hook called after each attach; subclasses may override it.
     */
    public void onHide() {

    }
}
