package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

/**
 * Hears the page flips of a flipper. Directions: 0 the top page leaves, 1 a drag springs back,
 * 2 a page comes in on top.
 */
public interface FlipListener {
	void onDragStart();

	/** progress runs from 0 to 100. */
	void onFlipProgress(float progress, int direction);

	/**
	 * direction takes the codes 0, 1 and 2 listed on the interface.
	 */
	void onFlipAnimationStart(int direction);

	void onFlipFinished(int direction, boolean animated);
}
