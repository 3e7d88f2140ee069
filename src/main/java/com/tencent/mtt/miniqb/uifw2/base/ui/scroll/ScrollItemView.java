/*
 * A frame-layout list item that hosts a content view (id 100003), an optional selection check box
 * (id 100001), and an optional coloured strip drawn at its bottom edge over the children. The
 * edit-state methods use those ids to fade the check box and slide the content by the check box
 * width. The pull and refresh hooks are empty here except onRefreshStarted, while finishRefresh,
 * finishTouch and applySkin consult headerState.helper. setEnabled also gates touch: a disabled
 * item swallows events, and a finger lift is reported to the owning RecyclerView before normal
 * handling.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.ui.compat.layout.LayoutDirectionUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerItem;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollRecyclerView.ScrollViewHolder;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.TextSkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeCheckBox;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.item.ItemTouchTarget;

public class ScrollItemView extends QBFrameLayout implements ItemTouchTarget {
	/**
	 * Copy of the style passed to addOverlayView; while null, no strip is drawn.
	 */
	protected ScrollAdapter.ScrollBarStyle backgroundBounds;
	/**
	 * Built from the strip colour resource, and rebuilt in refreshTheme so it follows theme
	 * changes.
	 */
	protected Drawable background;
	/**
	 * Mirrors setEnabled; while false, dispatchTouchEvent consumes events without delivering them
	 * to children or onTouchEvent.
	 */
	boolean touchEnabled = true;
	public View contentView;
	public View extraView;
	public ThemeCheckBox checkBox;
	public View titleView;
	public View iconView;
	public ScrollViewHolder headerState;
	protected boolean refreshing;
	protected RecyclerView recyclerView;
	static final int MAX_EXACT_SPEC = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.EXACTLY);
	int widthSpec = MAX_EXACT_SPEC;
	int heightSpec = MAX_EXACT_SPEC;
	/**
	 * True only while super.onLayout runs.
	 */
	boolean inLayout = false;

	public ScrollItemView(Context context, RecyclerView recyclerView, boolean useProgressDrawableVariants) {
		super(context, useProgressDrawableVariants);
		// Below API level 11, the animation drawing cache is turned off.
		if (DeviceUtils.getSdkVersion() < 11) {
			setAnimationCacheEnabled(false);
		}
		this.recyclerView = recyclerView;
	}

	/**
	 * Adds the check box as a child. It starts hidden, with id 100001. An OutOfMemoryError is
	 * reported under "uifw_oom_tip", and any other exception is swallowed. After a failure,
	 * checkBox may be unset or may not be attached, so callers must allow for that.
	 */
	public void createCheckBox() {
		try {
			this.checkBox = new ThemeCheckBox(this.getContext(), TextSkinHelper.DEFAULT_STYLE);
			this.checkBox.setVisibility(View.GONE);
			this.checkBox.setId(100001);
			this.checkBox.setFocusable(false);
			this.addView(this.checkBox);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			QBUIAppEngine.getInstance().onOutOfMemoryError("uifw_oom_tip");
		}
	}

	/**
	 * Empty hook for subclasses. The refresh callbacks below are empty too, except
	 * onRefreshStarted, which sets refreshing.
	 */
	public void onPull(float fraction, int plusByLoadding, boolean isSimple) {

	}

	public void onStateChange(int newStatus, boolean isSimple) {

	}

	public void onRefreshStarted(int status, boolean header, boolean isSimple) {
		this.refreshing = true;
	}

	public void onContentAttached(View view) {

	}

	/**
	 * A null view is ignored. The view fills the item and gets id 100003, the id that
	 * updateEditState slides in selection mode. Each call adds another child.
	 */
	public void setContentView(View view, boolean resizable) {
		if (view != null) {
			this.contentView = view;
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
			this.contentView.setLayoutParams(layoutParams);
			this.contentView.setId(100003);
			this.addView(this.contentView);
		}
	}

	/**
	 * Passing null stops the strip; the old drawable stays, but dispatchDraw skips it.
	 */
	public void addOverlayView(ScrollAdapter.ScrollBarStyle style) {
		if (style == null) {
			this.backgroundBounds = null;
		} else {
			this.backgroundBounds = new ScrollAdapter.ScrollBarStyle(style.height, style.color, style.left, style.right);
			this.background = new ColorDrawable(ResourceUtil.getColor(this.backgroundBounds.color));
		}
	}

	public void onEnabledChanged(boolean enabled) {

	}

	/**
	 * Hit test in the item's own coordinates: the left and top edges count as inside, the right
	 * and bottom edges as outside.
	 */
	public final boolean isPointInside(float x, float y) {
		return x >= 0.0F && x < (float) (this.getRight() - this.getLeft()) && y >= 0.0F
				&& y < (float) (this.getBottom() - this.getTop());
	}

	@Override
	public boolean getResourceName(int type) {
		return false;
	}

	/**
	 * Every item type is swipeable.
	 */
	public boolean isItemSwipeable(RecyclerItem item) {
		switch (item.type) {
		default:
			return true;
		}
	}

	@Override
	public void refreshTheme() {
		super.refreshTheme();
		if (this.backgroundBounds != null) {
			this.background = new ColorDrawable(ResourceUtil.getColor(this.backgroundBounds.color));
		}

		this.postInvalidate();
	}

	public void onTouchCancel() {

	}

	@Override
	public boolean applySkin(int resName) {
		boolean result = true;
		if (this.getPullFraction() == 0.0F) {
			if (this.recyclerView != null && this.headerState != null && this.headerState.helper != null) {
				if (!this.headerState.helper.isOpen() || resName <= 0) {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * headerState and its helper must be set. A handled helper only passes success to
	 * onEnabledChanged and returns true. Otherwise the helper is released with the result and
	 * false is returned. finishRelease runs in both cases.
	 */
	public final boolean finishRefresh(boolean success) {
		boolean result = true;
		if (this.headerState.helper.handled) {
			this.onEnabledChanged(success);
		} else {
			this.headerState.helper.release(success);
			result = false;
		}

		this.headerState.helper.finishRelease();
		return result;
	}

	public void onScrollEnd(int offset) {

	}

	/**
	 * Selection mode: the check box (id 100001) fades in at the start of the item and the content
	 * (id 100003) moves aside by its width. Returns whether this item shows them; the check box is
	 * made on first use.
	 */
	public boolean shouldShowEditStates(boolean checked) {
		if (this.checkBox == null) {
			createCheckBox();
		}
		return this.checkBox != null;
	}

	/**
	 * Acts only on the check box id, setting its checked value and showing or hiding it at once.
	 */
	public void setEditState(int id, boolean show, boolean checked) {
		if (id == 100001 && this.checkBox != null) {
			this.checkBox.setChecked(checked);
			this.checkBox.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public boolean isEditStateShown() {
		return this.checkBox != null && this.checkBox.getVisibility() == View.VISIBLE;
	}

	/**
	 * Makes the check box visible so the fade driven by updateEditState can be seen.
	 */
	public void startEditState(int id) {
		View view = findViewById(id);
		if (view != null && id == 100001) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * shown is fraction when showing and 1 - fraction when hiding. The check box takes it as
	 * alpha, and the content shifts by that share of the check box width: hiding at 0.25 with a 60
	 * px box gives alpha 0.75 and a 45 px shift.
	 */
	public void updateEditState(float fraction, int id, boolean show) {
		View view = findViewById(id);
		float shown = show ? fraction : 1.0F - fraction;
		if (view != null && id == 100001) {
			view.setAlpha(shown);
		} else if (view != null && id == 100003 && this.checkBox != null) {
			view.setTranslationX(shown * this.checkBox.getWidth());
		}
	}

	/**
	 * Clears any partial fade and sets the final visibility of the check box; other ids are left
	 * as they are.
	 */
	public void endEditState(int id, boolean show) {
		View view = findViewById(id);
		if (view != null && id == 100001) {
			view.setAlpha(1.0F);
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public ScrollAdapter.ScrollBarStyle getBackgroundBounds() {
		return this.backgroundBounds;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so it sits on top: width 1080, height 150, strip height 2,
		// left 48 and right 0 fill (48, 148, 1080, 150).
		if (this.backgroundBounds != null) {
			canvas.save();
			canvas.clipRect(this.backgroundBounds.left, this.getHeight() - this.backgroundBounds.height,
					this.getWidth() - this.backgroundBounds.right, this.getHeight());
			this.background.setBounds(this.backgroundBounds.left, this.getHeight() - this.backgroundBounds.height,
					this.getWidth() - this.backgroundBounds.right, this.getHeight());
			this.background.draw(canvas);
			canvas.restore();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return !this.touchEnabled ? true : super.dispatchTouchEvent(ev);
	}

	/**
	 * Same pattern as finishRefresh, for a cancelled touch. A handled helper leads to
	 * onTouchCancel; otherwise the content is unpressed and the helper cancelled. finishCancel
	 * always runs.
	 */
	public final boolean finishTouch() {
		boolean result = true;
		if (this.headerState.helper.handled) {
			this.onTouchCancel();
		} else {
			this.headerState.contentView.setPressed(false);
			this.headerState.helper.cancel();
			result = false;
		}

		this.headerState.helper.finishCancel();
		return result;
	}

	/**
	 * Returns the content's horizontal translation in pixels, or 0 without content; applySkin only
	 * checks whether it is zero.
	 */
	float getPullFraction() {
		return this.contentView != null ? this.contentView.getTranslationX() : 0.0F;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		this.inLayout = true;
		super.onLayout(changed, left, top, right, bottom);
		this.inLayout = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Action 1 is MotionEvent.ACTION_UP; the recycler view hears of the release before the
		// frame layout handles it.
		if (e.getAction() == 1 && this.recyclerView != null) {
			this.recyclerView.onItemReleased(this);
		}

		return super.onTouchEvent(e);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.touchEnabled = enabled;
	}
}
