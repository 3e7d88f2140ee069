package com.tencent.mtt.miniqb.uifw2.support.util.pool;

import java.util.ArrayList;

/**
 * Pools of reusable objects.
 */
public class ObjectPools {

    /** Keeps at most maxSize released objects for reuse; further releases are dropped. */
    public static class BoundedPool<T> {
        private final int maxSize;
        private final ArrayList<T> items = new ArrayList<T>();

        public BoundedPool(int maxSize) {
            this.maxSize = maxSize;
        }

        /** A released object, or null when the pool is empty. */
        public synchronized T obtain() {
            // Taken from the end, so the last released object is reused first and no elements
            // shift.
            return items.isEmpty() ? null : items.remove(items.size() - 1);
        }

        public synchronized boolean release(T item) {
            // An object equal to one already pooled is refused, so it cannot be handed out twice.
            if (items.size() >= maxSize || items.contains(item)) {
                return false;
            }
            return items.add(item);
        }

        public synchronized boolean contains(T item) {
            return items.contains(item);
        }

        public synchronized void clear() {
            items.clear();
        }
    }
}
