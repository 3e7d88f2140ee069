// Stand-in for the web view SDK's history entry (com.tencent.smtt.export.external.interfaces).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebHistoryItem {

    String getUrl();

    String getOriginalUrl();

    /**
     * Whether the entry's page can be painted from what the web view keeps of it.
     */
    boolean canDrawBaseLayer();
}
