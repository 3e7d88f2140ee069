/*
 * Lets the page flipper show a history snapshot from a bitmap: the wrapped drawable is painted
 * once at its intrinsic size into a pooled bitmap, which each draw stretches to the current
 * bounds. Size, alpha and bounds are passed to the wrapped drawable. recycle must be the last
 * call, because it drops the wrapped drawable that size queries read.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

/**
 * Wraps a snapshot drawable and draws it through a pooled bitmap, which is rendered lazily. The
 * bitmap returns to the pool on recycle.
 */
public class WebViewDrawable extends Drawable  implements Recyclable {
	private Drawable drawable;
	private Bitmap bitmap;
	private volatile boolean destroyed = false;
	
	/**
	 * offset is not stored.
	 */
	public WebViewDrawable(Drawable drawable, int offset) {
		this.drawable = drawable;
	}

	/**
	 * Renders at intrinsic size, e.g. 720x1280; a pooled bitmap may have another size. An
	 * out-of-memory error leaves bitmap null, so draw paints nothing.
	 */
	public void renderBitmap() {
		int i = getIntrinsicWidth();
		int j = getIntrinsicHeight();
		if (i <= 0 || j <= 0) return;
		try {
			bitmap = PageFlipLayout.BitmapPool.obtain(i, j);
		} catch (OutOfMemoryError _ex) {
			bitmap = null;
		}
		if (bitmap != null) {
			android.graphics.Canvas _cvs = new Canvas(bitmap);
			drawable.setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
			drawable.draw(_cvs);
		}
	}
	
	@Override
	public void recycle() {
		// recycle may be called only once; a second call throws.
		if (destroyed) {
			throw new IllegalStateException("Instance " + this
					+ " has already been destroyed before");
		}
		if (bitmap != null) {
			PageFlipLayout.BitmapPool.recycle(bitmap);
			bitmap = null;
		}
		drawable = null;
		destroyed = true;
	}

	public void renderIfNeeded() {
		// Only picture and history-snapshot drawables are rendered ahead of drawing.
		if (bitmap == null) {
			if (drawable instanceof PictureDrawable || drawable instanceof HistorySnapshotDrawable) {
				renderBitmap();
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Rect rect = getBounds();
		// Zero-sized bounds throw instead of drawing nothing.
		if (rect.width() <= 0 || rect.height() <= 0)
			throw new IllegalArgumentException(
					"WebViewDrawable's size can't be negative or zero");
		// The first draw renders the bitmap; later draws reuse it until recycle.
		if (bitmap == null) {
			renderBitmap();
		}
		Bitmap bitmap = this.bitmap;
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, rect, null);
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}

	@Override
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}

	@Override
	protected void onBoundsChange(Rect rect) {
		super.onBoundsChange(rect);
		drawable.setBounds(rect);
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorfilter) {
	}

}
