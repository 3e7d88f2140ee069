/*
 * A frame that hosts tab web views: setCurrentPage moves a page's view here from any other parent
 * at index 0, below later children, and removePage takes it out again. Before each touch is
 * dispatched it falls back to the TabManager's current tab when no page is set, and on every
 * first-finger down it calls onWebViewCreated on that page's web callback.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.WebViewCallback;

public class WebContainerLayout  extends FrameLayout{
	
    private MiniQbWebView currentPage;
    
    public WebContainerLayout(Context context) {
        super(context);
    }

    public void setCurrentPage(MiniQbWebView page) {
        this.currentPage = page;
        if (this.currentPage != null) {
            View v = this.currentPage.getView();
            // A view that is already a child is left where it is, so repeated calls add nothing.
            if (v != null && v.getParent() != this) {
                // Detaching first is required because addView throws for a view that still has a
                // parent.
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup)v.getParent()).removeView(v);
                }
                addView(v, 0);
            }
        }
    }

    public void removePage(MiniQbWebView page) {
        if (page != null) {
            // The current page is cleared only when the removed page is that same object.
            if (page == currentPage) {
                currentPage = null;
            }
			
            if (page.getView() != null) {
                if (page.getView().getParent() == this) {
                    removeView(page.getView());
                }
            }
        }
    }

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Filled lazily and kept until setCurrentPage or removePage changes it.
        if (this.currentPage == null) {
            TabManager tm = MiniQbLauncher.getInstance().getWebManager();
            if (tm != null) {
                this.currentPage = tm.getCurrentTab();
            }
        }
        if (this.currentPage != null) {
        	WebViewCallback callback = this.currentPage.getWebCallback();
        	// Masking off the pointer-index bits means only ACTION_DOWN, the first finger,
        	// matches; later fingers report ACTION_POINTER_DOWN.
        	if (callback != null && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
        		callback.onWebViewCreated(this.currentPage);
        	}
        }
        
        return super.dispatchTouchEvent(ev);
    }
}
