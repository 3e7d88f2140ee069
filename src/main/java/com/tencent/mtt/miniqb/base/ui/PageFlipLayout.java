/*
 * Animates swiping through the current tab's back and forward history, using an
 * EdgeShadowViewPager overlay that receives this layout's touches. The pager asks getDrawables for
 * one image per history offset, built from history-item snapshots or from a bitmap of the current
 * page, and reports scrolls and page changes back through the listener methods. Once the pager
 * settles on a different page, navigateHistory calls goBack or goForward on the current tab of the
 * launcher's TabManager, and autoHide ends the flip two seconds later. Requests that arrive while
 * a flip is still running are counted in pendingSteps; finishFlip then posts a single follow-up
 * flip in the direction of that count's sign.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.PageStateListener;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.StatusReporter;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.support.util.pool.ObjectPools;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class PageFlipLayout extends FrameLayout implements PageStateListener,
												 EdgeShadowViewPager.DrawableSource, EdgeShadowViewPager.PageListener {
	
	/**
	 * Set on the snapshot canvas only while the page is drawn into it, then cleared again.
	 */
	private static PaintFlagsDrawFilter drawFilter =
		new PaintFlagsDrawFilter(134, 64);
	/**
	 * Created on the first page change and reused; pending posts are removed when a new flip
	 * starts or autoHide runs.
	 */
	private Runnable autoHideRunnable;
	/**
	 * 1 while flipping forward, -1 while flipping back, 0 when idle; autoHide passes whether it is
	 * non-zero to hideShadows as the manual flag.
	 */
	private int flipDirection;
	private EdgeShadowViewPager flipMask;

	/**
	 * Set by onPageScrolled and cleared by finishFlip; onStateChanged reacts only while this is
	 * true.
	 */
	private boolean dragging;
	/**
	 * Set by autoHide so the flip is finished once per drag; onPageScrolled clears it again.
	 */
	private boolean flipPending;

	/**
	 * Positive values count forward requests (onReset), negative values back requests
	 * (onActiveChanged).
	 */
	private int pendingSteps; // flips requested while a flip is still running

	/**
	 * Posted by finishFlip to replay one queued forward request.
	 */
	private Runnable flipNextRunnable = new Runnable() {
		@Override
		public void run() {
			onReset();
		}
	};

	/**
	 * Posted by finishFlip to replay one queued back request.
	 */
	private Runnable flipPrevRunnable = new Runnable() {
		@Override
		public void run() {
			onActiveChanged(false);
		}
	};
	/**
	 * Looked up once in the constructor; every later history call goes through its current tab.
	 */
	private TabManager tabController;

	public PageFlipLayout(Context context) {
		super(context);
		// The pager starts invisible and uses this layout both as its drawable source and as its
		// page listener.
		flipMask = new EdgeShadowViewPager(context, this);
		flipMask.setShadowDrawable(ResourceUtil.getDrawable("viewflipper_mask"));
		flipMask.setListener(this);
		flipMask.setVisibility(INVISIBLE);
		addView(flipMask);
		tabController = MiniQbLauncher.getInstance().getWebManager();
	}

	/**
	 * Only Recyclable drawables get an explicit release; any other kind is just dropped.
	 */
	private void recycleDrawable(Drawable drawable) {
		if (drawable instanceof Recyclable) {
			((Recyclable) drawable).recycle();
		}
	}

	/**
	 * selectPage reports whether the pager began an animated flip, e.g. steps {1, 0} with
	 * direction 1 for the next entry over the current one. On success the direction is stored and
	 * any posted autoHide is cancelled so it cannot end the new flip early.
	 */
	private boolean tryHistoryFlip(int[] steps, int flipDirection) {
		boolean started = flipMask.selectPage(steps, flipDirection);
		if (started) {
			this.flipDirection = flipDirection;
			removeCallbacks(autoHideRunnable);
		}
		return started;
	}

	/**
	 * The tab's background is refreshed before navigating; a direction of 0 refreshes it without
	 * navigating.
	 */
	private void navigateHistory(int direction) {
		if(tabController.getCurrentTab() == null)
			return;
		tabController.getCurrentTab().updateBackground();
		if (direction < 0) {
			tabController.getCurrentTab().goBack();
		} else if (direction > 0) {
			tabController.getCurrentTab().goForward();
		}
	}

	private IX5WebHistoryItem getHistoryItem(int step) {
		if(tabController.getCurrentTab() == null)
			return null;
		return tabController.getCurrentTab().getHistoryItem(step);
	}

	/**
	 * Resets drag and direction state, hides the shadows and replays queued requests. For example
	 * pendingSteps of 3 posts one forward flip and the other two are dropped, while -1 posts one
	 * back flip. Posting runs the follow-up on a later pass of the message loop, not inside this
	 * call.
	 */
	private void finishFlip(boolean manual) {
		dragging = false;
		flipDirection = 0;
		flipMask.hideShadows(manual);
		int steps = pendingSteps;
		pendingSteps = 0;
		if (steps > 0) {
			post(flipNextRunnable);
		} else if (steps < 0) {
			post(flipPrevRunnable);
		}
	}

	/**
	 * Up to three spare bitmaps (the pool's bound) for snapshots. A pooled bitmap is handed out as
	 * it is, whatever size is asked for; only an empty pool creates a new RGB_565 bitmap of the
	 * requested size. recycle skips a bitmap that is already pooled so it is not stored twice.
	 */
	public static class BitmapPool {
		private static final ObjectPools.BoundedPool<Bitmap> pool = new ObjectPools.BoundedPool<Bitmap>(3);
		public static Bitmap obtain(int width, int height) {
			Bitmap bmp = pool.obtain();
			if (bmp == null) {
				bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}
			return bmp;
		}
		public static void clear() {
			pool.clear();
		}
		public static void recycle(Bitmap b) {
			if (!pool.contains(b)) {
				pool.release(b);
			}
		}
	}

	private Bitmap obtainBitmap() {
		return  BitmapPool.obtain(getWidth(), getHeight());
	}
	
	/**
	 * Image used for the redirect history entry: the home tab's history item at offset 0 when it
	 * can draw its base layer, otherwise a bitmap snapshot of the home tab. Returns null only if
	 * no bitmap could be obtained.
	 */
	private Drawable createSnapshotDrawable() {
		Drawable drawable = null;
		Bitmap bitmap = obtainBitmap();
		if (bitmap != null) {
			IX5WebHistoryItem item = null;
			MiniQbWebView startPage = tabController.getHomeTab();
			if ( startPage != null && startPage.getWebView() != null
					&& startPage.getWebView().getX5WebViewExtension() != null) {
					item = startPage.getHistoryItem(0);
			}
			if (item != null && item.canDrawBaseLayer()) {
				drawable = new HistorySnapshotDrawable(item, getWidth(), getHeight(), true);
			} else {
				drawPageSnapshot(bitmap, true);
				drawable = new RecyclableBitmapDrawable(bitmap);
			}
		}
		return drawable;
	}

	/**
	 * Current-page snapshot shared by the slots of one getDrawables pass; getDrawables sets it
	 * back to null at the end so the next pass draws a fresh one.
	 */
	private Bitmap cachedBitmap = null;
	/**
	 * While the cached bitmap is live it is wrapped in a new drawable on each call, so several
	 * slots share one bitmap. Returns null when no current tab exists.
	 */
	private Drawable createCachedDrawable() {
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			return new RecyclableBitmapDrawable(cachedBitmap);
		} else {
			Bitmap bitmap = null;
			Drawable drawable = null;

			if(tabController.getCurrentTab() != null) {
				bitmap = obtainBitmap();
				if (bitmap != null) {
					// With the search bar visible, rootPage is true and the home tab is drawn
					// instead of the current tab.
					drawPageSnapshot(bitmap, isSnapshotAllowed());
					cachedBitmap = bitmap;
					drawable = new RecyclableBitmapDrawable(bitmap);
				}
			}

			return drawable;
		}
	}

	/**
	 * False when no mid-page view exists.
	 */
	private boolean isSnapshotAllowed() {
		if (MiniQbLauncher.midPageView != null) {
			return MiniQbLauncher.midPageView.isSearchBarVisible();
		}
		return false;
	}

	@Override
	public void onReset() {
		if (isFlipping()) {
			pendingSteps++;
		} else if (canGoForward()) {
			if (MiniQbLauncher.midPageView != null){
				MiniQbLauncher.midPageView.onHistoryFlip();
			}
			if (!tryHistoryFlip(new int[] {1, 0}, 1)) {
				navigateHistory(1);
			}
		}
	}

	@Override
	public void onStateChanged(int state) {
		// Ignored unless a drag is in progress.
		if (dragging) {
			autoHide();
		}
	}

    @Override
	public void onPageScrolled(int baseIndex, int relativeIndex) {
		// Direction comes from the two indices, e.g. base 0 and relative 1 gives 1 (forward), 1
		// and 0 gives -1, equal gives 0.
		flipDirection = baseIndex < relativeIndex ? 1 : (baseIndex > relativeIndex ? -1 : 0);
		dragging = true;
		flipPending = false;
	}

	@Override
	public void onBoundsChanged(int oldScrollX, int oldScrollY, int scrollX, int scrollY) {
		flipMask.accumulateSwipe(oldScrollX, oldScrollY, scrollX, scrollY);
	}

	@Override
	public void onDisplayChanged(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		flipMask.handleOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	/**
	 * Draws the home or the current tab into the bitmap, scaled so that the view's width fills the
	 * bitmap's width. For example a 540px bitmap and a 1080px view give scale 0.5, applied to both
	 * axes. It leaves the bitmap untouched when that tab is null, and fills it white when the view
	 * has no width yet or has no X5 extension.
	 */
	public void drawPageSnapshot(Bitmap bitmap, boolean rootPage) {
		int width = bitmap.getWidth();
		MiniQbWebView webPage = null;
		if (rootPage) {
			webPage = tabController.getHomeTab();
		} else {
			webPage = tabController.getCurrentTab();
		}
		if (webPage == null) {
			return;
		}
		View view = webPage.getView();
		if (view.getWidth() <= 0) {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
		} else {
			if (bitmap.getWidth() < 1 || bitmap.getHeight() < 1) {
				return;
			}
			float scale = (float) width / view.getWidth();
			Canvas canvas = new Canvas(bitmap);
			canvas.scale(scale, scale);
			canvas.setDrawFilter(drawFilter);
			if (webPage.getWebView() != null && webPage.getWebView().getX5WebViewExtension() != null) {
				webPage.getWebView().getX5WebViewExtension().snapshotVisible(canvas, false, false, false, false);
			} else {
				canvas.drawColor(Color.WHITE);
			}
			canvas.setDrawFilter(null);
		}
	}

	@Override
	public void onActiveChanged(boolean active) {
		pendingSteps = 0;
		removeCallbacks(flipPrevRunnable);
		removeCallbacks(flipNextRunnable);
		if (isFlipping()) {
			pendingSteps--;
		} else if (canGoBack(active)) {
			if (MiniQbLauncher.midPageView != null){
				MiniQbLauncher.midPageView.onHistoryFlip();
			}
			if (!tryHistoryFlip(new int[] {-1, 0}, -1)) {
				navigateHistory(-1);
			}
		}
	}

	@Override
	public void onDrawablesChanged(Drawable[] drawables) {
		for (Drawable drawable : drawables) {
			recycleDrawable(drawable);
		}
	}

	@Override
	public Drawable[] getDrawables(int[] indexes, boolean focused) {
		System.currentTimeMillis();
		Drawable[] drawables = new Drawable[indexes.length];
		// These early exits return an empty array, not null.
		if (getWidth() <= 0 || getHeight() <= 0) return drawables;
		if(tabController.getCurrentTab() == null) return drawables;
		boolean prepared = false;

		for (int i = 0; i < indexes.length; i++) {
			Drawable drawable;
			boolean viewDrawable = false;
			if (indexes[i] != 0) {
				// The slot is found by value through findIndex rather than taken as i.
				int slot = EdgeShadowViewPager.findIndex(indexes, indexes[i]);
				IX5WebHistoryItem item = null;
				IX5WebViewBase webView = tabController.getCurrentTab().getWebView();

				// Offset -1 is read only when back history exists.
				if ((indexes[i] != -1 || canGoBackInHistory()) && webView != null) {
					if (webView.getX5WebViewExtension() != null) {
						item = getHistoryItem(indexes[i]);
					}
				}
				if (item != null) {
					if(MiniQbLauncher.defaultRedirectUrl.equalsIgnoreCase(item.getUrl())) {
						drawable = createSnapshotDrawable();
						viewDrawable = false;
						prepared = true;
					} else {
						// The blocked-snapshot check applies only when the first requested offset
						// is 1, as in a forward flip {1, 0}.
						boolean snapshotBlocked = ( indexes != null
								&& indexes.length > 1 && indexes[0] == 1) ? StatusReporter.getInstance().isSnapshotBlocked(item.getOriginalUrl()) : false;
						if (item.canDrawBaseLayer() && !snapshotBlocked) {
							drawable = new HistorySnapshotDrawable(item, getWidth(), getHeight(), true);
							viewDrawable = true;
							prepared = true;
						} else {
							drawable = null;
						}
					}
				} else {
					drawable = null;
				}

				if (prepared) {
					drawables[slot] = viewDrawable ? new WebViewDrawable(drawable, -1) : drawable;
				}
			}
		}
		if (!prepared) {
			return null;
		}
		int index = EdgeShadowViewPager.findIndex(indexes, 0);
		Drawable drawable = createCachedDrawable();
		drawables[index] = drawable;
		
		// slots without a history snapshot show the current page
		int j = 0;
		// Empty slots take the current-page drawable only when focused is set. A slot after the
		// current index also needs forward history, and a slot before it needs back history.
		while (j < drawables.length) {
			if (j != index && drawables[j] == null && (
					j <= index || tabController.getCurrentTab() != null && canGoForward()) && (
							j >= index || canGoBackInHistory()) && focused) {
				
				if (drawable == null) {
					drawable = createCachedDrawable();
				}
				drawables[j] = drawable;
			}
			j++;
		}
		// Only the cache reference is dropped; drawables built above still hold the bitmap.
		cachedBitmap = null;
		return drawables;
	}

	@Override
	public void onPageChanged(int baseIndex, int relativeIndex) {
		if (relativeIndex != baseIndex) {
			int direction = baseIndex < relativeIndex ? 1 : -1;
			if (direction != -1 || canGoBackInHistory()) {
				navigateHistory(direction);
			}
			if (autoHideRunnable == null) {
				autoHideRunnable = new Runnable() {
					@Override
					public void run() {
						autoHide();
					}
				};
			}
			// removeCallbacks in autoHide and tryHistoryFlip clears every pending post of this
			// runnable.
			postDelayed(autoHideRunnable, 2000L);
		} else {
			finishFlip(false);
		}

	}

	public boolean isFlipping() {
		return flipMask.isBusy();
	}

	/**
	 * The flag is not read; the result depends only on the current tab's back history, and is
	 * false without a tab.
	 */
	public boolean canGoBack(boolean flag) {
		if(tabController.getCurrentTab() != null) {
			return tabController.getCurrentTab().hasBackHistory();
		}
		return false;
	}

	public void autoHide() {
		// Both the timer and state changes call this, and flipPending lets only the first of them
		// finish the flip until the next drag.
		if (!flipPending) {
			flipPending = true;
			removeCallbacks(autoHideRunnable);
			finishFlip(flipDirection != 0);
		}
	}

	public boolean canGoBackInHistory() {
		return canGoBack(false);
	}

	public boolean canGoForward() {
		if(tabController.getCurrentTab() != null) {
			return tabController.getCurrentTab().hasForwardHistory();
		}
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The pager's touch flag is on only around each forwarded call and switched off again
		// afterwards.
		flipMask.setTouchEnabled(true);
		boolean result = flipMask.onInterceptTouchEvent(event);
		flipMask.setTouchEnabled(false);
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// Any exception from the pager is caught and the event is reported as not handled.
		try {
			flipMask.setTouchEnabled(true);
			result = flipMask.onTouchEvent(event);
			flipMask.setTouchEnabled(false);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
}
