/*
 * Base class for the reader's popup panels. It holds the creating context, a mode and a listener
 * that receives two int values, and offers empty update, applyMaxAlpha and setShown hooks for
 * subclasses to override.
 */
package com.tencent.mtt.filereader;

import android.content.Context;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

public class ReaderPopupPanel extends QBLinearLayout {

	/**
	 * 接收反馈消息的接口
	 */
	public static interface OnResultListener {
		void onAction(int p1, int p2);
	}
	protected OnResultListener listener = null;
	protected Context context = null;
	/**
	 * Stays -1 only until the constructor stores the caller's mode.
	 */
	protected int mode = -1;

	public ReaderPopupPanel(Context context, int mode) {
		super(context);
		this.context = context;
		this.mode = mode;
	}

	/**
	 * The factory always builds a ReaderTitleButton, attaches the listener and applies the day or
	 * night look, then returns the result as the base type.
	 */
	public static ReaderPopupPanel create(Context context, int mode,
			OnResultListener l, boolean isHorizontalScreen) {

		ReaderTitleButton panel = new ReaderTitleButton(context, mode,
				isHorizontalScreen);
		panel.setListener(l);
		panel.refreshDayNightMode();
		return panel;
	}
	
	/**
	 * 更新面板状态
	 */
	public void update(int p1, boolean animation){};
	

	public void applyMaxAlpha() {
	}

	/**
	 * 设置面板状态
	 */
	public void setShown(boolean shown){};
	
	/**
	 * 设置消息处理接口
	 */
	public void setListener(OnResultListener listener) {
		this.listener = listener;
	}

}
