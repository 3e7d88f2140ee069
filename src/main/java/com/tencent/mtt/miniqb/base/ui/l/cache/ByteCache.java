/*
 * Holds raw byte arrays in memory by URL and evicts the least recently used first. A HashMap finds
 * each entry, and a CircularList records use order. Each entry keeps its own node, so get can move
 * it to the recent end and remove can unlink it without a search. totalSize is the sum of stored
 * array lengths, which trimToSize keeps under the limit.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

import java.util.HashMap;
import java.util.Map;

public class ByteCache {
    String name;
    long maxSize;
    protected Map<String, ByteEntry> entries;
    protected CircularList order;

    int totalSize = 0;
    protected long hits;
    protected long misses = 0;


    public ByteCache(String cacheName, long maxSize) {
        this.name = cacheName;
        this.maxSize = maxSize;
        entries = new HashMap<String, ByteEntry>();
        order = new CircularList();
    }

    /**
     * Does nothing until totalSize reaches 97% of maxSize, then evicts least recently used entries
     * until the total is at most 80%. With maxSize 1000, a total of 975 triggers eviction down to
     * 800 or below. A maxSize of zero or less disables the limit.
     */
    protected final void trimToSize() {
        if (maxSize <= 0) {
            return;
        }
        if (totalSize < (int) (maxSize * 0.97)) {
            return;
        }
        int threadHold = (int) (maxSize * 0.8);
        if (totalSize < threadHold) {
            return;
        }
        long tick = System.currentTimeMillis();

        do {
            // 有个缺陷，如果remove失败，会一直死循环
            // 但是，应该不可能失败的情况
            ListNode no = order.peekLast();
            if (no != null && no.value != null) {
                remove((String) no.value);
            }
        } while (totalSize > threadHold);
        long deltaTime = System.currentTimeMillis() - tick;
    }

    public void put(String url, byte[] data) {

        if (data == null)
            return;
        // Removing first keeps totalSize correct when a key is replaced. It also means an
        // oversized replacement, one above 90% of maxSize, leaves the key absent rather than
        // holding the old data.
        remove(url);

        if (this.maxSize > 0 && (data.length > this.maxSize * 0.9)) {
            // image is too big
            return;
        }
        ByteEntry e = new ByteEntry(data);
        entries.put(url, e);
        totalSize += data.length;
        e.node = order.addLast(url); // table records order of entries

        trimToSize();
    }

    public byte[] get(String url) {
        ByteEntry e = entries.get(url);
        if (e == null) {
            misses++;
            return null;
        }

        hits++;
        e.hits++;

        if (e.node != null) {
            e.node.unlink();
            order.linkLast(e.node);
        }

        return e.data;
    }

    public void remove(String url) {
        ByteEntry ce = entries.get(url);
        if (ce != null) {
            int size = ce.data.length;
            entries.remove(url);

            ce.node.unlink();
            ce.node = null;
            totalSize -= size;
        }
    }

    static class ByteEntry {
        public ListNode node;
        public byte[] data;
        public int hits = 0;

        public ByteEntry(byte[] data) {
            this.data = data;
        }

    }
}
