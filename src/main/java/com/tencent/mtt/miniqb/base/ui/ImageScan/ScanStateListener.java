/*
 * Callback taking a flag and a status code; AnimateView receives it from its decoder.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

public interface ScanStateListener {
    void onStatusChanged(boolean z, int i);
}
