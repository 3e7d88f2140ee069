/*
 * Bridges web view extension events to the host MiniQbWebView and to shared singletons. Scroll
 * changes go to ScrollStateNotifier, ad filter reports go to DisplayMonitor, and misc calls go to
 * the WebViewCallback set by setCallback. The first non-empty paint triggers a theme refresh on
 * the host.
 */
package com.tencent.mtt.miniqb.base.ui.webclient;

import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.WebViewCallback;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.DisplayMonitor;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.ScrollStateNotifier;
import com.tencent.smtt.export.external.extension.proxy.X5ProxyWebViewClientExtension;

public class WebViewClientExtension extends X5ProxyWebViewClientExtension {
    private ScrollStateNotifier scrollTracker;
    private DisplayMonitor adFilterReporter;

    private MiniQbWebView callback;
    private WebViewCallback listener;

    public WebViewClientExtension(MiniQbWebView callback) {
        super(MiniQbLauncher.getInstance().getWebViewWrapper().createWebViewClientExtension());
        this.callback = callback;
        scrollTracker = ScrollStateNotifier.getInstance();
        adFilterReporter = DisplayMonitor.getInstance();
    }

    public void setCallback(WebViewCallback listener) {
        this.listener = listener;
    }

    public void didFirstVisuallyNonEmptyPaint() {
        callback.refreshTheme();
    }

    @Override
    public Object onMiscCallBack(String type, Bundle args) {
        // With no listener set, misc calls return null to the caller.
        if (listener != null) {
            return listener.handleMiscCall(type, args, callback);
        }
        return null;
    }

    public Object onMiscCallBack(String type, Bundle args, Object callbackObject,
                                 Object returnObject, Object x5WebViewBase, Object result) {
        // The extended form passes every argument through unchanged and adds the host view last.
        if (listener != null) {
            return listener.handleMiscCallEx(type, args, callbackObject, returnObject,
                    x5WebViewBase, result, callback);
        }
        return null;
    }

    public void onReportAdFilterInfo(int type, int result, String jsonInfo, boolean debug) {
        adFilterReporter.countBlockedAd(type, result, jsonInfo, debug);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The proxied client receives the scroll before the shared notifier does.
        super.onScrollChanged(l, t, oldl, oldt);
        scrollTracker.onScrollChanged(l, t, oldl, oldt);
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt, View x5WebViewBase) {
        // This overload, which carries a view, goes to the host's scrollTo instead of the shared
        // notifier.
        callback.scrollTo(l, t, oldl, oldt, x5WebViewBase);
    }
}
