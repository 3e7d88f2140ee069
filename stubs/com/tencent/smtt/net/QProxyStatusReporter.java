// Stand-in for the web core's proxy status object (com.tencent.smtt.net.QProxyStatusReporter),
// which MiniQbWebView adds to the debug page as "ProxyStatus". Built for one web view; no script
// runs in the stand-in web view to call it.
package com.tencent.smtt.net;

import com.tencent.smtt.webkit.WebView;

public class QProxyStatusReporter {

    private final WebView webView;

    public QProxyStatusReporter(WebView webView) {
        this.webView = webView;
    }
}
