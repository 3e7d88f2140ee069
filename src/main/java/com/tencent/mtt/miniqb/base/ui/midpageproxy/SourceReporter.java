/*
 * Applies one of two proxy modes chosen by the configured strategy value. Under strategy 1,
 * enableSpydyProxy flags the given web view through the wrapper. Under strategy 2, enterTbsProxy
 * saves the wrapper's current TBS proxy state and sets state 2, and a later exitTbsProxy puts the
 * saved state back.
 */
package com.tencent.mtt.miniqb.base.ui.midpageproxy;

import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class SourceReporter {
    // -999 marks that no proxy state has been saved
    private int savedProxyState = -999;
    /**
     * True means there is nothing to restore, so exitTbsProxy without a prior successful
     * enterTbsProxy does nothing.
     */
    private boolean proxyInactive = true;

    private static class SpydyProxyHolder {
        private static final SourceReporter INSTANCE = new SourceReporter();
    }

    private SourceReporter() {}

    public static SourceReporter getInstance() {
        return SpydyProxyHolder.INSTANCE;
    }

    public void enableSpydyProxy(IX5WebViewBase webView, boolean isNewWebView) {
        if (MiniQbConfig.getInstance().getQProxyStrategy() != 1) return;

        MidPageWebViewWrapper midPageWebViewWrapper = MiniQbLauncher.getInstance().getWebViewWrapper();
        if (midPageWebViewWrapper != null) {
            midPageWebViewWrapper.setHostUseSpydyProxy(webView, true);
        }
    }

    public void enterTbsProxy() {
        if (MiniQbConfig.getInstance().getQProxyStrategy() != 2) return;

        MidPageWebViewWrapper midPageWebViewWrapper = MiniQbLauncher.getInstance().getWebViewWrapper();
        if (midPageWebViewWrapper != null) {
            // Saved only when the wrapper exists, so exitTbsProxy restores exactly the state read
            // here.
            savedProxyState = midPageWebViewWrapper.getTBSProxyState();
            proxyInactive = false;

            midPageWebViewWrapper.setTBSProxyState(2);
        }
    }

    public void exitTbsProxy() {
        if (proxyInactive) return;

        MidPageWebViewWrapper midPageWebViewWrapper = MiniQbLauncher.getInstance().getWebViewWrapper();
        if (midPageWebViewWrapper != null) {
            midPageWebViewWrapper.setTBSProxyState(savedProxyState);
        }

        // Reset even when the wrapper is gone, so a second exit is a no-op.
        savedProxyState = -999;
        proxyInactive = true;
    }
}
