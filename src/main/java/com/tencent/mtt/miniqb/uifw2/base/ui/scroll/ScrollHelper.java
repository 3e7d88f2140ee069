/*
 * Draws and drives a pull-to-refresh header for a host view: a background strip as deep as the
 * pull, three animated balls, and a sliding tip bar that shows a success or failure message with a
 * tinted icon. The host reports finger lifts and releases through onTouchUp and onRelease. These
 * move an integer state through setState, which starts or stops the balls, animates the tip bar in
 * or out, and asks the host to scroll back or to a refresh position. The completion callbacks of
 * those scrolls feed further setState calls. Every setter the animators touch ends in
 * host.postInvalidate, so drawHeader repaints from the shared fields.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils.DimenRes;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.animation.PropertyValuesHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.util.DrawableFactory;
import com.tencent.mtt.miniqb.uifw2.base.ui.util.StringHelper;
import com.evlabex.tencent.common.utils.ScreenUtil;
import com.evlabex.tencent.common.utils.TextBounds;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.Point2;

public class ScrollHelper implements RefreshCallback {
	/**
	 * Pixel sizes converted from dp once, at class load. ICON_MARGIN and the ball radius set where
	 * the ball row starts; HEADER_HEIGHT is both the tip bar height and its hidden offset.
	 */
	public static final int ICON_MARGIN = DimenUtils.dpToPx(12.0F);
	public static final int ICON_SIZE = DimenUtils.dpToPx(18.0F);
	public static final int HEADER_HEIGHT = DimenUtils.dpToPx(36.0F);
	public ScrollHelper.PullHost host;
	/**
	 * Refresh state code: 0 is idle and 1 runs the balls. The codes 2 to 6 are the other values
	 * that setState and the checks below tell apart.
	 */
	public int state = 0;
	public int iconGap;
	public String successText;
	public TextBounds successTip;
	public String failText;
	public TextBounds failTip;
	/**
	 * Pull depth in pixels past which onRelease, in state 4, scrolls to the refresh position
	 * instead of scrolling back.
	 */
	public int triggerDistance;
	public Drawable successIcon;
	public Drawable failIcon;
	ScreenUtil viewState;
	private RefreshBall[] ballViews;
	/**
	 * Vertical offset of the tip bar: -HEADER_HEIGHT is fully hidden and 0 is fully shown. The
	 * animators set it through the property name "dragOffset", so setDragOffset must keep its
	 * name.
	 */
	private float dragOffset;
	/**
	 * Tip bar opacity, moved between 0.5 and 1 by the animators; 0.5 becomes 255 * 0.5 = 127 in
	 * saveLayerAlpha.
	 */
	private float alphaValue;
	/**
	 * Last theme passed to setTheme; reloadTheme does nothing while it is 3.
	 */
	private int themeType;
	private int ballColor;
	Paint paint;
	private int tipsBgColor;
	private boolean showIcon;
	public int bgColor = 0;
	/**
	 * When non-empty, shown instead of the success or fail text; the reset runnable clears it.
	 */
	private String tipText;
	private boolean isSuccess;
	private ObjectAnimator showAnimator;
	private ObjectAnimator hideAnimator;
	/**
	 * Posted to the host when state moves from 2, 3 or 6 to 4. It hides the tip bar (at once if
	 * state is 6 when it runs), then clears tipText, re-measures both texts, restores the icon and
	 * sets state 5.
	 */
	private Runnable resetRunnable;

	public ScrollHelper(ScrollHelper.PullHost host, boolean large) {
		this.iconGap = DimenRes.ICON_GAP;
		this.successText = ResourceUtil.getString("uifw_recycler_pull_down_refresh_suc");
		this.successTip = new TextBounds();
		this.failText = ResourceUtil.getString("uifw_recycler_pull_down_refresh_fail");
		this.failTip = new TextBounds();
		this.triggerDistance = DimenRes.TRIGGER_DISTANCE;
		this.paint = new Paint();
		this.showIcon = true;
		this.isSuccess = false;
		this.resetRunnable = new Runnable() {
			@Override
			public void run() {
				ScrollHelper.this.hideThen(new Runnable() {
					@Override
					public void run() {
						ScrollHelper.this.tipText = null;
						ScrollHelper.this.viewState.measure(ScrollHelper.this.successText, ScrollHelper.this.successTip);
						ScrollHelper.this.viewState.measure(ScrollHelper.this.failText, ScrollHelper.this.failTip);
						ScrollHelper.this.showIcon = true;
						ScrollHelper.this.setState(5);
					}
				}, ScrollHelper.this.state == 6);
			}
		};
		// host must be set before setDragOffset and setAlphaValue below, because both call
		// host.postInvalidate.
		this.host = host;
		this.viewState = new ScreenUtil();
		this.viewState.setTextSize(DimenUtils.dpToPx(12.0F));
		this.viewState.measure(this.successText, this.successTip);
		this.viewState.measure(this.failText, this.failTip);
		// The balls must exist before setTheme, which recolours each of them.
		this.ballViews = new RefreshBall[3];

		for (int i = 0; i < 3; ++i) {
			this.ballViews[i] = new RefreshBall(this, i);
		}

		this.setTheme(-1);
		// Starts with the tip bar hidden above the header.
		this.setDragOffset((float) (-HEADER_HEIGHT));
		this.setAlphaValue(1.0F);
		// Show slides the tip bar to offset 0 while fading it from 0.5 to 1 over 200 ms; the
		// decelerate interpolator, set last, replaces the first one.
		this.showAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
				new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("dragOffset", new float[] { 0.0F }),
						PropertyValuesHolder.ofFloat("alphaValue", new float[] { 0.5F, 1.0F }) });
		this.showAnimator.setDuration(200L);
		this.showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		this.showAnimator.setInterpolator(new DecelerateInterpolator(2));
		// Hide slides the tip bar back to -HEADER_HEIGHT while fading it from 1 to 0.5.
		this.hideAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
				new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("dragOffset", new float[] { (float) (-HEADER_HEIGHT) }),
						PropertyValuesHolder.ofFloat("alphaValue", new float[] { 1.0F, 0.5F }) });
		this.hideAnimator.setDuration(200L);
		this.hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		this.hideAnimator.setInterpolator(new DecelerateInterpolator(3));
	}

	/**
	 * Stores newState and runs the side effects of the transition; asking for the current state
	 * does nothing. From 0 or 5 to 1, the balls start and host.onRefreshDone is called. Leaving 1
	 * stops the balls, and moving to 2 or 3 also slides the tip bar in. From 2, 3 or 6, moving to
	 * 4 hides the tip bar and posts resetRunnable, while moving to 5 asks the host to scroll back
	 * and ends in state 0.
	 */
	private void setState(int newState) {
		if (newState != this.state) {
			switch (this.state) {
			case 0:
			case 5:
				if (newState == 1) {
					for (int i = 0; i < this.ballViews.length; ++i) {
						this.ballViews[i].start();
					}

					this.state = newState;
					this.host.onRefreshDone();
					return;
				}

				break;
			case 1:
				if (newState == 2 || newState == 3) {
					this.resetAnimators();
				}

				this.stopBalls();
				break;
			case 2:
			case 3:
			case 6:
				if (newState == 4) {
					this.stopBalls();
					this.hideThen((Runnable) null, false);
					this.host.postAction(this.resetRunnable);
				} else if (newState == 5) {
					this.stopBalls();
					this.host.animateBack(new DoneCallback() {
						@Override
						public void onDone() {
							ScrollHelper.this.setState(0);
						}
					});
				}
			case 4:
			}

			this.state = newState;
		}
	}

	/**
	 * Cancels a running hide and slides the tip bar in. Animator.cancel also fires onAnimationEnd
	 * on a running hide, so an action pending from hideThen runs at this point.
	 */
	void resetAnimators() {
		this.hideAnimator.cancel();
		this.showAnimator.start();
	}

	public void setDragOffset(float value) {
		this.dragOffset = value;
		this.host.postInvalidate();
	}

	/**
	 * Loads the default background and tips colours, then overrides them for -1, or picks the ball
	 * colour for 0, 1 or 2. Any other theme keeps the previous ball colour. The balls and both
	 * icons are then tinted with that colour.
	 */
	public void setTheme(int theme) {
		this.themeType = theme;
		this.bgColor = ResourceUtil.getColor("uifw_theme_refresh_bg");
		this.tipsBgColor = ResourceUtil.getColor("uifw_theme_refresh_tips_bg");
		switch (this.themeType) {
		case -1:
			this.ballColor = ResourceUtil.getColor("uifw_theme_refresh_ball_loading_header");
			this.bgColor = ResourceUtil.getColor("uifw_theme_refresh_bg_native");
			this.tipsBgColor = ResourceUtil.getColor("uifw_theme_refresh_tips_bg_native");
			break;
		case 0:
			this.ballColor = ResourceUtil.getColor("uifw_theme_refresh_ball_red");
			break;
		case 1:
			this.ballColor = ResourceUtil.getColor("uifw_theme_refresh_ball_green");
			break;
		case 2:
			this.ballColor = ResourceUtil.getColor("uifw_theme_refresh_ball_yellow");
		}

		for (int i = 0; i < 3; ++i) {
			this.ballViews[i].setColor(this.ballColor);
		}

		this.successIcon = DrawableFactory.create(ResourceUtil.getBitmap("uifw_recycler_refresh_suc"), this.ballColor);
		this.failIcon = DrawableFactory.create(ResourceUtil.getBitmap("uifw_recycler_refresh_fail"), this.ballColor);
	}

	/**
	 * Paints the background over the pulled area, then the balls unless state is 2 or 3, then the
	 * tip bar while it is not fully hidden. Each save is restored before returning.
	 */
	public void drawHeader(Canvas canvas) {
		int saveCount = canvas.save();
		this.paint.setColor(this.bgColor);
		// A negative scroll offset is the pull depth: offset -120 fills rows 0 to 120.
		canvas.drawRect(0.0F, 0.0F, (float) this.host.getWidth(), (float) (-this.host.getScrollOffset()), this.paint);
		// Centres the ball row: for width 1080, ball radius 10 and ICON_MARGIN 36, ballLeft =
		// (1080 - 92) / 2 = 494.
		int ballLeft = (this.host.getWidth() - (RefreshBall.ballRadius * 2 + ICON_MARGIN * 2)) / 2;
		if (this.state != 3 && this.state != 2) {
			for (int i = 0; i < this.ballViews.length; ++i) {
				this.ballViews[i].draw(canvas, this.host.getScrollOffset(), Integer.MAX_VALUE, ballLeft);
			}
		}

		if (this.dragOffset > (float) (-HEADER_HEIGHT)) {
			int layerSave = canvas.saveLayerAlpha(0.0F, this.dragOffset, (float) this.host.getWidth(), (float) HEADER_HEIGHT,
					(int) (255.0F * this.alphaValue), 31);
			canvas.translate(0.0F, this.dragOffset);
			canvas.clipRect(0, 0, this.host.getWidth(), HEADER_HEIGHT);
			canvas.drawColor(this.tipsBgColor);
			String text;
			if (!TextUtils.isEmpty(this.tipText)) {
				text = this.tipText;
			} else if (this.isSuccess) {
				text = this.successText;
			} else {
				text = this.failText;
			}

			// Centring uses the measured bounds of the success or fail text.
			int width = !this.isSuccess ? this.failTip.width : this.successTip.width;
			int height = !this.isSuccess ? this.failTip.height : this.successTip.height;
			this.paint.setTextSize((float) DimenUtils.dpToPx(12.0F));
			this.paint.setColor(this.ballColor);
			// Integer centring: HEADER_HEIGHT 108 and text height 36 give y = 36.
			float y = (float) ((HEADER_HEIGHT - height) / 2);
			if (this.showIcon) {
				int drawableTop = canvas.save();
				Drawable icon = !this.isSuccess ? this.failIcon : this.successIcon;
				// Centres the icon, the gap and the text as one group: width 1080, icon 54, gap 24
				// and text 200 give left = (1080 - 278) / 2 = 401, with the text at 479.
				int left = (this.host.getWidth() - icon.getIntrinsicWidth() - this.iconGap - width) / 2;
				int top = (HEADER_HEIGHT - icon.getIntrinsicHeight()) / 2;
				icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
				icon.draw(canvas);
				canvas.restoreToCount(drawableTop);
				int textX = left + icon.getIntrinsicWidth() + this.iconGap;
				StringHelper.drawText(canvas, this.paint, (float) textX, y, text);
			} else {
				float x = (float) ((this.host.getWidth() - width) / 2);
				StringHelper.drawText(canvas, this.paint, x, y, text);
			}

			canvas.restoreToCount(layerSave);
		}

		canvas.restoreToCount(saveCount);
	}

	/**
	 * Slides the tip bar out and then runs action; with force, skips the animation and runs action
	 * at once. Cancelling the show first keeps both animators from setting the same properties
	 * together. The listener removes itself after firing, so each call's action runs once.
	 */
	void hideThen(final Runnable action, boolean force) {
		this.showAnimator.cancel();
		if (!force) {
			this.hideAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (action != null) {
						action.run();
					}

					ScrollHelper.this.hideAnimator.removeListener(this);
					super.onAnimationEnd(animation);
				}
			});
			this.hideAnimator.start();
		} else if (action != null) {
			action.run();
		}

	}

	/**
	 * Acts only when force is set and the header is pulled. In state 4 it picks a target: past
	 * triggerDistance (offset -200 against a distance of 150) it scrolls to the refresh position
	 * and then enters state 1; otherwise it scrolls back and ends in 0. Returns true for state 4
	 * or 1.
	 */
	public boolean onRelease(boolean force) {
		boolean handled = false;
		if (force && this.isPulledEnough()) {
			if (this.state == 4) {
				if (this.host.getScrollOffset() < -this.triggerDistance) {
					this.host.animateOffset(this.triggerDistance, new DoneCallback() {
						@Override
						public void onDone() {
							ScrollHelper.this.setState(1);
						}
					});
					// State 5 lets the later setState(1) take the path that starts the balls and
					// notifies the host.
					this.setState(5);
				} else {
					this.host.animateBack(new DoneCallback() {
						@Override
						public void onDone() {
							ScrollHelper.this.setState(0);
						}
					});
					this.setState(5);
				}

				handled = true;
			} else if (this.state == 1) {
				handled = true;
			}
		}

		return handled;
	}

	public void reloadTheme() {
		if (this.themeType != 3) {
			this.setTheme(this.themeType);
		}
	}

	public void setAlphaValue(float value) {
		this.alphaValue = value;
		this.host.postInvalidate();
	}

	/**
	 * A pulled header moves to state 4, unless the host refuses to refresh; then false is returned
	 * and the state is left alone. A header that is not pulled goes back to 0.
	 */
	public boolean onTouchUp() {
		if (this.isPulledEnough()) {
			if (!this.host.canRefresh()) {
				return false;
			}

			this.setState(4);
		} else {
			this.setState(0);
		}

		return true;
	}

	public boolean isActive() {
		return this.state == 1 || this.state == 3 || this.state == 2 || this.state == 6;
	}

	public void stopBalls() {
		RefreshBall[] balls = this.ballViews;
		int count = balls.length;

		for (int i = 0; i < count; ++i) {
			RefreshBall ball = balls[i];
			ball.stop();
		}

	}

	public boolean isNotIdle() {
		return this.state != 0;
	}

	/**
	 * Restarts the balls only while in state 1.
	 */
	public void startBalls() {
		if (this.state == 1) {
			for (int i = 0; i < this.ballViews.length; ++i) {
				this.ballViews[i].start();
			}
		}

	}

	@Override
	public void postInvalidate() {
		this.host.postInvalidate();
	}

	/**
	 * Pulled means a negative scroll offset, or a host taller than its visible limit.
	 */
	public boolean isPulledEnough() {
		int limit = this.host.getVisibleLimit();
		return this.host.getScrollOffset() < 0 || this.host.getHeight() > limit;
	}

	/** Called by ScrollContainer whenever its content moved, so the header follows. */
	public void onScrollChanged() {
		this.host.postInvalidate();
	}

	/** The scroll container that a pull header works with. */
	public interface Listener {
		int getScrollRange();

		boolean isTopEnabled();

		void scrollToAndNotify(int offset, ScrollEndCallback callback);

		void scrollToTopAndNotify(ScrollEndCallback callback);

		int getCurrentOffset();

		void cancelScheduled(Runnable pending);

		void dispatchScrollEvent();

		boolean canScrollChildHorizontally();
	}

	/**
	 * View hosting the header. The DoneCallbacks passed to animateOffset and animateBack are how
	 * scroll completion re-enters setState.
	 */
	public interface PullHost {
		int getHeight();

		int getWidth();

		void animateOffset(int offset, DoneCallback callback);

		void onRefreshDone();

		void animateBack(DoneCallback callback);

		boolean canRefresh();

		int getScrollOffset();

		int getVisibleLimit();

		void postAction(Runnable action);

		void postInvalidate();
	}
}
