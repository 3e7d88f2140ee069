package com.tencent.mtt.miniqb.base;

/**
 * Callbacks for page state, size, overscroll and activation changes; onDisplayChanged takes the
 * parameters of View.overScrollBy.
 */
public interface PageStateListener {

	void onReset();
	void onStateChanged(int state);
	void onBoundsChanged(int w, int h, int oldw, int oldh);
	void onDisplayChanged(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
	void onActiveChanged(boolean active);
}
