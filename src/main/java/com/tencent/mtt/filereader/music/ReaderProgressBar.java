/*
 * A custom View draws a track between its padded edges, a filled part up to the current value, and
 * an optional thumb centred on that value's position. The track is inset by half the thumb size on
 * each side, so the thumb stays inside the padding. updateProgress sets the value from code. Drags
 * go through trackTouch, which maps the x position back to a value and reports changes to the
 * listener between the start and stop callbacks.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar: the background, the part done over it, and a thumb that the user drags to
 * seek. Without a thumb the bar only shows progress.
 */
public class ReaderProgressBar extends View {

	public interface OnProgressChangeListener {
		public void onStartTrackingTouch(ReaderProgressBar bar);
		public void onProgressChanged(ReaderProgressBar bar, int progress);
		public void onStopTrackingTouch(ReaderProgressBar bar);
	}

	private OnProgressChangeListener listener = null;
	private Drawable thumb = null;
	private Drawable progressDrawable = null;
	private Drawable background = null;
	private int thumbSize = 0;
	private int barHeight = 0;
	private int progress = 0;
	private int max = 100;

	public ReaderProgressBar(Context context) {
		super(context);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	public void setDrawables(Drawable thumb, Drawable progress, Drawable bg, int thumbSize) {
		this.thumb = thumb;
		this.progressDrawable = progress;
		this.background = bg;
		// Without a thumb the track spans the full padded width, and onTouchEvent ignores touches.
		this.thumbSize = thumb == null ? 0 : thumbSize;
		invalidate();
	}

	public void setBarHeight(int height) {
		this.barHeight = height;
		invalidate();
	}

	/**
	 * Values outside 0..max are clamped; a max of 0 or less counts as 100.
	 */
	public void updateProgress(int cur, int max) {
		this.max = max > 0 ? max : 100;
		this.progress = Math.max(0, Math.min(cur, this.max));
		invalidate();
	}

	public int getCurrentProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft() + thumbSize / 2;
		int right = getWidth() - getPaddingRight() - thumbSize / 2;
		if (right <= left) {
			return;
		}
		int cy = getHeight() / 2;
		// A bar height of 0 or less makes the track as tall as the view.
		int h = barHeight > 0 ? barHeight : getHeight();
		// With left 10, right 210, progress 25 and max 100, x = 10 + 200*25/100 = 60. Multiplying
		// before dividing keeps integer precision.
		int x = left + (right - left) * progress / max;
		if (background != null) {
			background.setBounds(left, cy - h / 2, right, cy - h / 2 + h);
			background.draw(canvas);
		}
		if (progressDrawable != null) {
			progressDrawable.setBounds(left, cy - h / 2, x, cy - h / 2 + h);
			progressDrawable.draw(canvas);
		}
		if (thumb != null) {
			thumb.setBounds(x - thumbSize / 2, cy - thumbSize / 2, x + thumbSize / 2, cy + thumbSize / 2);
			thumb.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || thumb == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stops a scrolling parent from taking over the drag once it has started.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				trackTouch(event.getX());
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event.getX());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The release position is applied too, so a tap with no moves still seeks.
				trackTouch(event.getX());
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}

	private void trackTouch(float touchX) {
		int left = getPaddingLeft() + thumbSize / 2;
		int width = getWidth() - getPaddingRight() - thumbSize / 2 - left;
		if (width <= 0) {
			return;
		}
		// This reverses the onDraw mapping. With left 10, width 200 and max 100, a touch at x 60
		// gives round(50*100/200) = 25, and touches past either end are clamped to 0 or max.
		int value = Math.round((touchX - left) * max / width);
		value = Math.max(0, Math.min(value, max));
		// The listener hears only real changes, so small moves within one step do not fire it.
		if (value != progress) {
			progress = value;
			invalidate();
			if (listener != null) {
				listener.onProgressChanged(this, progress);
			}
		}
	}
}
