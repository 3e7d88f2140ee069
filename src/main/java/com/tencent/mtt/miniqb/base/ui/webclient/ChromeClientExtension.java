/*
 * Passes the step count of a finished back/forward navigation to the host view's
 * setScrollPosition.
 */
package com.tencent.mtt.miniqb.base.ui.webclient;

import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;

public class ChromeClientExtension extends ProxyWebChromeClientExtension {
    MiniQbWebView callback = null;

    public ChromeClientExtension(MiniQbWebView callback) {
        this.callback = callback;
    }

    @Override
    public void onBackforwardFinished(int step) {
        callback.setScrollPosition(step);
    }
}
