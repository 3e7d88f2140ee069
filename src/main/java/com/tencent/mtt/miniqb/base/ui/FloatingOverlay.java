package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An overlay that adds itself to a root FrameLayout with its own layout params.
 */
public class FloatingOverlay extends OverlayView {

    /**
     * Set by initLayoutParams from init(), which runs inside the super constructor; it has no
     * initializer so that the value survives.
     */
    protected FrameLayout.LayoutParams layoutParams;
    /**
     * Null until setRootLayout or attachLayout, and cleared again by onRelease.
     */
    private FrameLayout rootLayout;

    public FloatingOverlay(Context context) {
        super(context);
    }

    protected void initLayoutParams() {
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void init() {
        initLayoutParams();
    }

    public void setRootLayout(FrameLayout root) {
        rootLayout = root;
    }

    public void setContainerLayoutParams(FrameLayout.LayoutParams params) {
        layoutParams = params;
        // The params are applied at once only while this view is a child of rootLayout; otherwise
        // they are just kept for the next attachToRoot.
        if (getParent() == rootLayout && rootLayout != null) {
            rootLayout.updateViewLayout(this, layoutParams);
        }
    }

    public void attachToRoot() {
        // Does nothing while the view already has a parent, so calling it twice adds the view only
        // once.
        if (rootLayout != null && getParent() == null) {
            rootLayout.addView(this, layoutParams);
        }
    }

    @Override
    public void onRelease() {
        // Removes the view from whatever parent holds it, not only from rootLayout.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        rootLayout = null;
    }

    @Override
    public void attachLayout(FrameLayout rootView) {
        setRootLayout(rootView);
        attachToRoot();
    }

    @Override
    public void addContent(ViewGroup.LayoutParams params) {
        // Copies the width and height into FrameLayout params, the type that
        // rootLayout.updateViewLayout is given.
        setContainerLayoutParams(new FrameLayout.LayoutParams(params));
    }
}
