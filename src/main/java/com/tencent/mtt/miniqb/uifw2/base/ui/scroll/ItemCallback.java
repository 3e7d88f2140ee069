/*
 * Per-item state for a scrolling list entry: click, check, hover and enabled flags, margins,
 * height, divider visibility and the bound view, plus empty hooks that subclasses override for
 * show, hide, resume, size and visibility changes.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

import android.view.View;

public class ItemCallback {
    public boolean clickable;
    public boolean enabled;
    private boolean focusable;
    private boolean hovered;
    public boolean longClickable;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    private boolean checked = false;
    private boolean touchable = false;
    public boolean pressedFlag = false;
    public boolean visibleFlag = true;
    public View targetView = null;
    /** The position this item is bound to, set by ScrollAdapter.bindViewHolder. */
    public int position = -1;
    public int height;
    public boolean dividerVisible = false;

    public void onHide() {
    }

    public void onResume() {
    }

    public void onShow() {
    }

    public void onSizeChanged(int nWidth, int nHeight) {
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * focusable is copied from enabled once here, so isEnabled reflects enabled's initial value
     * and not later writes to the public field.
     */
    public ItemCallback() {
        this.hovered = false;
        this.enabled = true;
        this.focusable = this.enabled;
        this.marginLeft = 0;
        this.marginTop = 0;
        this.marginRight = 0;
        this.clickable = true;
        this.longClickable = false;
    }

    public boolean isEnabled() {
        return this.focusable;
    }

    /**
     * Reports touchable, which starts false and has no setter in this class; setClickable changes
     * clickable instead, which isOpenable reads.
     */
    public boolean isClickable() {
        return this.touchable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setDividerVisible(boolean visible) {
        this.dividerVisible = visible;
    }

    /** Only clickable items take part in selection mode. */
    public boolean isOpenable() {
        return this.clickable;
    }

    /**
     * A code from ScrollRecyclerView.notifyHolders that the holder does not handle itself, e.g.
     * -1 from scrollToPosition(-1) to bind the item again.
     */
    public void onItemEvent(int event, int position) {
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean bFlag) {
        this.checked = bFlag;
    }

    public boolean isHovered() {
        return this.hovered;
    }

    public void setHovered(boolean bFlag) {
        this.hovered = bFlag;
    }
}
