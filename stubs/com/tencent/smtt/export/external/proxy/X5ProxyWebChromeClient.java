// Stand-in for the web view SDK's chrome client proxy: hands each call on to the client it wraps (the web core's default
// client), which an app subclass overrides.
package com.tencent.smtt.export.external.proxy;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class X5ProxyWebChromeClient implements IX5WebChromeClient {

    protected IX5WebChromeClient mWebChromeClient;

    public X5ProxyWebChromeClient(IX5WebChromeClient client) {
        mWebChromeClient = client;
    }

    @Override
    public void onProgressChanged(IX5WebViewBase view, int newProgress) {
        if (mWebChromeClient != null) {
            mWebChromeClient.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(IX5WebViewBase view, String title) {
        if (mWebChromeClient != null) {
            mWebChromeClient.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        if (mWebChromeClient != null) {
            mWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }
}
