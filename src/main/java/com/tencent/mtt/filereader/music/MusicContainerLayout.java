package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Holds the music player's view. It takes the focus, so that key events reach the player view's
 * onKeyDown.
 */
public class MusicContainerLayout extends FrameLayout {

	public MusicContainerLayout(Context context) {
		super(context);
		setFocusable(true);
		// Also focusable in touch mode, so it keeps the focus after touch input.
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Children are asked in order; the first that handles the key ends the search, otherwise
		// the frame's default handling runs.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
