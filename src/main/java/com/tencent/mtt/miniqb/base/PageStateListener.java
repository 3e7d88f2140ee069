package com.tencent.mtt.miniqb.base;

/**
 * Callbacks for page state, size, overscroll and activation changes; overScrollBy mirrors the View
 * method's parameters.
 */
public interface PageStateListener {

	void onReset();
	void onStateChanged(int state);
	void onSizeChanged(int w, int h, int oldw, int oldh);
	void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
	void onActive(boolean active);
}
