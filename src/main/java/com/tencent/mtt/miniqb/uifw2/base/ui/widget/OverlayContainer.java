package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

/**
 * A view group that draws an {@link OverlayInfo} before and after its content.
 */
public interface OverlayContainer {
	void setOverlay(OverlayInfo overlayInfo);
}
