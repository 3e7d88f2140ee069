package com.tencent.mtt.miniqb.uifw2.base.ui.widget.item;

/**
 * A list item that decides by itself about touches on it: getResourceName(type) tells whether it
 * takes touches of that kind, applySkin(distance) whether it still handles a swipe of that length.
 */
public interface ItemTouchTarget {
    boolean getResourceName(int type);

    boolean applySkin(int distance);
}
