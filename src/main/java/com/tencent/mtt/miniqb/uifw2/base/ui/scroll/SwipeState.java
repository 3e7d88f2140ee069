package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

/**
 * Swipe state of one list item: open while its content is slid aside. handled tells that the item
 * itself already dealt with the last release or cancel; the finish calls clear it.
 */
public class SwipeState {
    public boolean handled = false;
    private boolean open = false;

    public boolean isOpen() {
        return open;
    }

    /** The finger let go; the item stays open only on success. */
    public void release(boolean success) {
        // A failed release closes the item, the same as cancel.
        open = success;
        handled = true;
    }

    public void finishRelease() {
        // Clears only handled; open stays as release left it.
        handled = false;
    }

    public void cancel() {
        open = false;
        handled = true;
    }

    public void finishCancel() {
        handled = false;
    }
}
