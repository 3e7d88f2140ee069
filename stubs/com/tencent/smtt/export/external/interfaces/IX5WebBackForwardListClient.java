// Stand-in for the web view SDK's back/forward list client: told when an entry is added, removed or becomes current.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebBackForwardListClient {

    void onIndexChanged(IX5WebHistoryItem item, int index);

    void onNewHistoryItem(IX5WebHistoryItem item);

    void onRemoveHistoryItem(IX5WebHistoryItem item);
}
