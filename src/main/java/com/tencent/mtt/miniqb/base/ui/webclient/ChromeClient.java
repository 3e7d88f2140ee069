/*
 * Wraps a chrome client created by the launcher's web view wrapper. Page progress and title events
 * are forwarded to the MiniQbWebView passed in, and geolocation permission prompts are shown on
 * the mid-page activity.
 */
package com.tencent.mtt.miniqb.base.ui.webclient;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.GeolocationPermissionPrompt;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.proxy.X5ProxyWebChromeClient;

public class ChromeClient extends X5ProxyWebChromeClient {
    MiniQbWebView callback = null;

    public ChromeClient(MiniQbWebView callback) {
        super(MiniQbLauncher.getInstance().getWebViewWrapper().createWebChromeClient());
        this.callback = callback;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // Any error from showing the prompt is swallowed, so it does not propagate into the web
        // view.
        try {
            GeolocationPermissionPrompt.showGeolocationPrompt(MidPageHolder.getInstance().getActivity(), origin, callback);
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void onProgressChanged(IX5WebViewBase x5webview, int newProgress) {
        callback.onProgressChanged(x5webview, newProgress);
    }

    @Override
    public void onReceivedTitle(IX5WebViewBase x5WebViewBase, String s) {
        // The received title is passed to the host's onPageFinished as its second argument.
        callback.onPageFinished(x5WebViewBase, s);
    }
}
