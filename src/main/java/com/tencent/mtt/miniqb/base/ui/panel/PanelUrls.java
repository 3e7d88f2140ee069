package com.tencent.mtt.miniqb.base.ui.panel;

import com.tencent.mtt.miniqb.base.ui.ad.AdRequestChecker;

/**
 * The push panel's bubble page, and the pages it is shown on: those whose host the ad push domain
 * list names.
 */
public class PanelUrls {
    /**
     * Read once when the class loads; a later reassignment of AdRequestChecker.bubbleUrl is not
     * seen here.
     */
    public static String panelUrl = AdRequestChecker.bubbleUrl;
    public static String debugPanelUrl = AdRequestChecker.bubbleBackupUrl;

    public static boolean isPanelUrl(String url) {
        return AdRequestChecker.shouldRequestAd(url);
    }
}
