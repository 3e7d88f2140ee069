// Stand-in for the web view SDK's client extension proxy: hands each call on to the extension it wraps (the web
// core's default one), which an app subclass overrides.
package com.tencent.smtt.export.external.extension.proxy;

import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

public class X5ProxyWebViewClientExtension extends ProxyWebViewClientExtension {

    protected IX5WebViewClientExtension mWebViewClientExtension;

    public X5ProxyWebViewClientExtension(IX5WebViewClientExtension extension) {
        mWebViewClientExtension = extension;
    }

    @Override
    public Object onMiscCallBack(String method, Bundle args) {
        return mWebViewClientExtension != null ? mWebViewClientExtension.onMiscCallBack(method, args) : null;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mWebViewClientExtension != null) {
            mWebViewClientExtension.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
        if (mWebViewClientExtension != null) {
            mWebViewClientExtension.onScrollChanged(l, t, oldl, oldt, view);
        }
    }

    @Override
    public void didFirstVisuallyNonEmptyPaint() {
        if (mWebViewClientExtension != null) {
            mWebViewClientExtension.didFirstVisuallyNonEmptyPaint();
        }
    }
}
