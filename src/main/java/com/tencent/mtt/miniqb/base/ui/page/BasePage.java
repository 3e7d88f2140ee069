/*
 * Base class for pages that are frame layouts themselves. When a dialog passes itself in through
 * setHost, the page wraps the view returned by getView, fills itself with it and paints it with
 * the shared page background. It never blocks closing, because canClose always returns false.
 */
package com.tencent.mtt.miniqb.base.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;

public abstract class BasePage extends QBFrameLayout implements Page {

    private static final int bgColor = ResourceUtil.getColor("miniqb_function_page_bg_color");

    protected BaseDialog host;

    public BasePage(Context context) {
        super(context);
    }
    
    @Override
    public void setHost(BaseDialog host) {
        this.host = host;
        // Each setHost call attaches the view again. PageContainer.showPage calls setHost only
        // while the page has no parent, which keeps the view from being attached twice.
        attachView();
    }
    
    @Override
    public boolean canClose() {
        return false;
    }
    
    protected void attachView() {
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(bgColor);
            // A view without layout params is stretched to fill the page. A view that already has
            // its own layout params keeps them.
            if (view.getLayoutParams() == null) {
                addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                addView(view);
            }
        }
    }

    public BaseDialog getHost() {
        return host;
    }

}
