/*
 * Declares two canvas hooks, one for background painting and one for foreground painting.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Canvas;

public interface OverlayInfo {
	
	void drawBackground(Canvas canvas);
	
	void drawForeground(Canvas canvas);
	

}
