/*
 * Relays back/forward list changes (index change, new item, removed item) to the WebViewCallback
 * set by setCallback, adding the host web view as the last argument. The host is fixed at
 * construction, while the listener can be replaced at any time.
 */
package com.tencent.mtt.miniqb.base.ui.webclient;

import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.WebViewCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

public class HistoryClient
        implements IX5WebBackForwardListClient {

    private WebViewCallback listener;
    private MiniQbWebView host;

    public HistoryClient(MiniQbWebView host) {
        this.host = host;
    }

    /**
     * Passing null stops all relaying, since each of the three handlers checks the listener first.
     */
    public void setCallback(WebViewCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onIndexChanged(IX5WebHistoryItem item, int index) {
        // Events that arrive before setCallback is called, or while the listener is null, are
        // dropped rather than queued.
        if (listener != null) {
            listener.onHistoryItemChanged(item, index, host);
        }
    }

    @Override
    public void onNewHistoryItem(IX5WebHistoryItem item) {
        if (listener != null) {
            listener.onHistoryItemAdded(item, host);
        }
    }

    @Override
    public void onRemoveHistoryItem(IX5WebHistoryItem item) {
        if (listener != null) {
            listener.onHistoryItemRemoved(item, host);
        }
    }
}
