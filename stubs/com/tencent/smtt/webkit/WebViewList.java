// Stand-in for the web core's list of live web views (com.tencent.smtt.webkit.WebViewList), which
// MidPageWebViewWrapper asks for the host's current main web view: the newest live one that is
// not a mini browser view.
package com.tencent.smtt.webkit;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WebViewList {

    private static final ArrayList<WeakReference<WebView>> views = new ArrayList<WeakReference<WebView>>();

    static synchronized void add(WebView view) {
        views.add(new WeakReference<WebView>(view));
    }

    static synchronized void remove(WebView view) {
        Iterator<WeakReference<WebView>> it = views.iterator();
        while (it.hasNext()) {
            WebView v = it.next().get();
            if (v == null || v == view) {
                it.remove();
            }
        }
    }

    public static synchronized IX5WebViewBase getCurrentMainWebviewJustForQQandWechat() {
        for (int i = views.size() - 1; i >= 0; i--) {
            WebView v = views.get(i).get();
            if (v != null && !v.isDestroyed()
                    && !(v instanceof X5WebViewAdapter && ((X5WebViewAdapter) v).isMiniQB())) {
                return v;
            }
        }
        return null;
    }
}
