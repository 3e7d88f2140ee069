/*
 * Keeps decoded BitmapHolders in memory under a byte budget and evicts the least recently used
 * first, in the same way as ByteCache. A HashMap gives lookup and a CircularList gives use order.
 * Each entry records the size it was charged, so removal subtracts the same amount. Removing an
 * entry recycles its bitmap, so a holder must not be used after it is evicted.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

import java.util.HashMap;
import java.util.Map;

public class DecodedImageCache {
    protected String name;
    protected long maxSize;
    protected Map<String, DecodedEntry> entries;
    protected CircularList order;
    protected int totalSize = 0;
    protected long hits;
    protected long misses = 0;

    public DecodedImageCache(String name, long maxSize) {
        this.name = name;
        this.maxSize = maxSize;
        entries = new HashMap<String, DecodedEntry>();
        order = new CircularList();
    }

    public int entryCount() {
        return entries.size();
    }

    public BitmapHolder get(String key) {
        DecodedEntry e = entries.get(key);
        if (e == null) {
            misses++;
            return null;
        }

        hits++;

        e.hits++;

        // Moves the entry to the recent end so it is evicted last.
        e.node.unlink();
        order.linkLast(e.node);
        return e.image;

    }

    /**
     * Starts only when totalSize is at least startRatio times maxSize, and trims to at most
     * targetRatio times it. put passes 0.97 and 0.8. TwoLevelCache.trimMemory passes 0 and 0.4, so
     * with maxSize 10,000,000 it evicts down to 4,000,000 whatever the current total.
     */
    protected final void trimTo(float startRatio, float targetRatio) {
        if (maxSize <= 0) {
            return;
        }
        if (totalSize < (int) (maxSize * startRatio)) {
            return;
        }
        int threadHold = (int) (maxSize * targetRatio);
        if (totalSize <= threadHold) {
            return;
        }

        long tick = System.currentTimeMillis();
        do {
            ListNode no = order.peekLast();
            if (no != null) {
                remove((String) no.value);
            }
        } while (totalSize > threadHold);
        long deltaTime = System.currentTimeMillis() - tick;
    }

    public void put(String key, BitmapHolder bmp) {

        remove(key);

        // A holder over 90% of maxSize is neither cached nor recycled here.
        int sz = bmp.getMemorySize();
        if (this.maxSize > 0 && (sz > this.maxSize * 0.9)) {
            // image is too big
            return;
        }
        totalSize += sz;
        DecodedEntry de = new DecodedEntry(bmp, sz);
        entries.put(key, de);
        de.node = order.addLast(key); // table records order of entries

        trimTo(0.97f, 0.8f);
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void remove(String key) {
        DecodedEntry ce = entries.get(key);
        if (ce != null) {
            ce.image.recycle();

            entries.remove(key);
            ce.node.unlink();
            ce.node = null;
            totalSize -= ce.size;
        }
    }

    public static class DecodedEntry {
        public ListNode node;
        public BitmapHolder image;
        public int size;
        public int hits = 0;

        public DecodedEntry(BitmapHolder image, int size) {
            this.image = image;
            this.size = size;
        }

    }
}
