package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

import android.view.View;

/**
 * Per-item state holder whose hooks do nothing unless a subclass overrides them.
 */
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

    /**
     * Reports focusable, which the constructor copies from enabled. Later writes to the public
     * enabled field are not seen here.
     */
    public boolean isEnabled() {
        return this.focusable;
    }

    /**
     * Returns touchable, which starts false and is independent of the public clickable field.
     */
    public boolean isClickable() {
        return this.touchable;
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
