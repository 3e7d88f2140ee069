/*
 * Ring node whose value holds a cache key.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

public class ListNode {
    public Object value;
    public ListNode next;
    public ListNode prev;

    public ListNode(Object value, ListNode next, ListNode prev) {
        this.value = value;
        this.next = next;
        this.prev = prev;
    }

    /**
     * Splices the node out by joining its neighbours; its own links are left unchanged until the
     * caller relinks or drops it.
     */
    public void unlink() {
        prev.next = next;
        next.prev = prev;
    }

    @Override
    public String toString() {
        return value == null ? "null" : value.toString();
    }
}
