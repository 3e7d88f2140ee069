package com.tencent.mtt.miniqb.base.ui;

import android.util.SparseIntArray;

/**
 * Counts the running UI animations by kind (the page flipper reports kind 5). An end without a
 * matching start is ignored.
 */
public class AnimationStateManager {
    private static AnimationStateManager instance = null;
    private final SparseIntArray running = new SparseIntArray();

    public static synchronized AnimationStateManager getInstance() {
        if (instance == null) {
            instance = new AnimationStateManager();
        }
        return instance;
    }

    /**
     * Only the kind is counted; owner and level are ignored.
     */
    public synchronized void onAnimationStart(Object owner, int kind, int level) {
        // SparseIntArray.get gives 0 for a kind not yet seen, so the first start counts 1.
        running.put(kind, running.get(kind) + 1);
    }

    public synchronized void onAnimationEnd(Object owner, int kind, int level) {
        int count = running.get(kind);
        if (count > 0) {
            running.put(kind, count - 1);
        }
    }
}
