/*
 * Handles a long press on the mini browser's web view by opening a popup menu for whatever was
 * hit. onLongClick installs a selection overlay the first time, hands the hit-test result to it,
 * and builds a themed popup anchored at the press point. The popup is registered with the shared
 * mid-page view and with this handler through setDialog. close and dismissDialog dismiss the popup
 * only while it still belongs to the current activity's application.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.lang.ref.WeakReference;

/**
 * 长按响应入口
 */
public class LongClickHandler implements View.OnLongClickListener {

    private MiniQbWebView webView;
    /**
     * Held weakly so that this handler does not keep a popup alive after it is gone.
     */
    private WeakReference<Dialog> dialogRef;

    public LongClickHandler(MiniQbWebView webView) {
        this.webView = webView;
    }

    /**
     * 在WebView中嵌入选择视图
     */
    private void addFloatingView() {
        // Runs only while the web view has no select listener, so the overlay is added once and
        // later presses reuse it.
        if (webView != null && webView.getSelectListener() == null) {
            View view = webView.getView();
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                X5SelectionView selectionView = new X5SelectionView(group.getContext(), webView);
                // AbsoluteLayout params at 0,0 with wrap-content size; the selection view itself
                // is then set as the web view's select listener.
                group.addView(selectionView, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
                webView.setSelectListener(selectionView);
                IX5WebViewBase x5WebView = webView.getWebView();
                if (x5WebView instanceof IX5WebViewExtension) {
                    selectionView.setExtension((IX5WebViewExtension) x5WebView);
                }
            }
        }
    }

    /**
     * 关闭弹窗
     */
    public void close() {
        dismissDialog();
    }

    /**
     * The menu is stored as a Dialog reference, which dismissDialog later reads.
     */
    public void setDialog(MidPagePopupMenu dialog) {
        dialogRef = new WeakReference<Dialog>(dialog);
    }

    /**
     * 销毁弹窗
     */
    public void dismissDialog() {
        // Dismisses only when the dialog's application context is the same one as the current
        // mid-page activity's; otherwise the reference is kept and nothing closes.
        if (dialogRef != null && dialogRef.get() != null && dialogRef.get().getContext() != null && MidPageHolder.getInstance().getActivity() != null) {
            if (dialogRef.get().getContext().getApplicationContext() == MidPageHolder.getInstance().getActivity().getApplicationContext()) {
                dialogRef.get().dismiss();
                dialogRef.clear();
                dialogRef = null;
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        boolean result = false;
        if (webView != null) {
            // When the mid-page view reports a height of exactly 1, the press is consumed without
            // showing a menu; a missing mid-page view counts as 0.
            final int h = MiniQbLauncher.midPageView != null ? MiniQbLauncher.midPageView.getViewHeight() : 0;
            if (h == 1) {
                return true;
            }
            addFloatingView();
            IX5WebViewBase.HitTestResult hitResult = webView.getHitTestResult();
            if (webView.getSelectListener() != null) {
                // The selection overlay gets the same hit result as the menu so both act on the
                // same target.
                webView.getSelectListener().hitTestResult = hitResult;
            }
            Activity ctx = MidPageHolder.getInstance().getActivity();
            if (ctx != null) {
                Context themedContext = ResourceUtil.createThemedContext(ctx, "x5_MttFuncWindowTheme");
                MidPagePopupMenu popupMenu = new MidPagePopupMenu(themedContext, webView, hitResult, this);

                // The web core's web view also implements IX5WebViewExtension, which gives the single
                // press point.
                popupMenu.showAt(hitResult.isFromSinglePress() ? ((IX5WebViewExtension) webView.getWebView()).getSinglePressPoint() : hitResult.getHitTestPoint());
                popupMenu.show();
                if (MiniQbLauncher.midPageView != null) {
                    MiniQbLauncher.midPageView.setPopupMenu(popupMenu);
                }
                // true is returned only when a menu was shown; a null web view or no current
                // activity returns false so the press is not consumed.
                result = true;
                // 统计长按事件弹窗
                StatReporter.getInstance().reportEvent("AWTQB105");

            }
        }

        return result;
    }
}
