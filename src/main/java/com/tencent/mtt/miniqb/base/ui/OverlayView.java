package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base class for views that can be put into Overlay
 *
 */
public abstract class OverlayView extends FrameLayout
{

    /**
     * True only between attach to and detach from a window.
     */
    protected boolean attached = false;
    

    public OverlayView(Context context)
    {
        super(context);
        // Runs during construction, before subclass field initializers, so init() must not rely on
        // them.
        init();
    }


    protected abstract void init();


    public abstract void onRelease();

    /** 
     * Attach layout to root view of overlay 
     * @param rootView - FrameLayout to attach layout to
     */
    public abstract void attachLayout(FrameLayout rootView);

    /** 
     * Add content with the given layout params
     * @param layoutParams - layout params for the content
     */
    public abstract void addContent(ViewGroup.LayoutParams layoutParams);
    
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attached = false;
    }    

}
