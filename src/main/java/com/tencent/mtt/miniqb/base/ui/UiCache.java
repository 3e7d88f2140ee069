package com.tencent.mtt.miniqb.base.ui;

/**
 * The base.ui singletons that outlive one mid page; release() drops them when the mini browser
 * closes.
 */
public class UiCache {

    /**
     * Call when the mini browser closes; both singletons belong to that session.
     */
    public static void release() {
        TopAppMonitor.getInstance().release();
        OrientationLocker.reset();
    }
}
