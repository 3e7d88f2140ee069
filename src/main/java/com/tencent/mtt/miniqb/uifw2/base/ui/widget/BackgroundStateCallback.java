/*
 * Declares four callbacks a listener implements to hear of item selection, index changes, progress
 * given as a value plus a percentage, and refresh requests.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

public interface BackgroundStateCallback {
	public void onItemSelected(int value, boolean selected);
	public void onIndexChanged(int index);
	public void onProgress(float value, int percent);
	public void onRefresh();
}
