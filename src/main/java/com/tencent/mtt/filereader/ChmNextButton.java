package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;

/**
 * Draws a "next" image mirrored, so that the same image serves as the "back" or "previous" button.
 */
public class ChmNextButton extends SkinImageView {

	public ChmNextButton(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saved so that restore removes the mirror before anything else draws on this canvas.
		canvas.save();
		// Mirroring about the centre keeps the image inside the view's bounds.
		canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
