package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

/**
 * A list entry of a given view type.
 */
public class RecyclerItem {
    /**
     * The view type of this entry; no range is enforced here.
     */
    public int type;
}
