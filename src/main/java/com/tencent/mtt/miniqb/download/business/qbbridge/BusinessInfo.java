package com.tencent.mtt.miniqb.download.business.qbbridge;

/**
 * Install events of the downloaded full browser.
 */
public interface BusinessInfo {

    /**
     * Returns true when this listener handled the event.
     */
    boolean onInstallFinished();
}
