/*
 * Doubly linked ring with a sentinel head, used by the caches to track use order. Both addLast and
 * linkLast insert right after head, so head.next is the newest node. peekLast returns head.prev,
 * the node added or relinked longest ago, which the caches evict first.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

public class CircularList {
    ListNode head;

    public CircularList() {
        head = new ListNode("head", null, null);
        head.next = head.prev = head;
    }

    public ListNode peekLast() {
        ListNode node = head.prev;
        // Returns null only when the ring holds nothing but the sentinel.
        return node == head ? null : node;
    }

    public ListNode linkLast(ListNode node) {
        node.next = head.next;
        node.prev = head;

        node.prev.next = node;
        node.next.prev = node;
        return node;
    }

    public ListNode addLast(Object value) {
        ListNode node = new ListNode(value, head.next, head);

        node.prev.next = node;
        node.next.prev = node;
        return node;
    }

    @Override
    public String toString() {
        ListNode node = head.next;
        StringBuilder sb = new StringBuilder();
        while (node != head) {
            sb.append(node.toString()).append(", ");
            node = node.next;

        }
        return sb.toString();

    }


}
