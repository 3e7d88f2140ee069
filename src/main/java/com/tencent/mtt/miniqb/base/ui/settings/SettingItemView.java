/*
 * Draws one settings row as a frame. The title is pinned left, and on the right sits either a
 * toggle switch or a horizontal group of subtitle text followed by an arrow, chosen by setState.
 * Switch changes are passed on to one external listener with the row itself as the source view, so
 * pages can tell rows apart by identity. Divider lines are not child views; dispatchDraw paints
 * them over the children according to three flags. The pressed background comes from a state
 * drawable built at construction.
 */
package com.tencent.mtt.miniqb.base.ui.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ToggleSwitch;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ToggleSwitch.OnStateChangeListener;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/*
 * 设置界面中列表的一行，可支持以下几种形式：
 * 文字+右箭头
 * 文字+用户选项
 * 文字+副标题
 * 文字+副标题+右箭头
 */
public class SettingItemView extends QBFrameLayout implements
		OnStateChangeListener {

	/**
	 * These colors are fixed for the backgrounds and divider lines, while title and subtitle
	 * colors and sizes come from named resources.
	 */
	private static final int WHITE = Color.parseColor("#ffffff");
	private static final int BACKGROUND_COLOR = Color.parseColor("#f5f6fa");
	private static final int LIGHT_LINE_COLOR = Color.parseColor("#ffe5e5e5");
	private static final int DIVIDER_COLOR = Color.parseColor("#D7D7D7");
	private static final int TITLE_COLOR = ResourceUtil.getColor("x5_midpage_theme_common_color_a1");
	private static final int TITLE_TEXT_SIZE = ResourceUtil.getDimenPixelSize("common_fontsize_t3");

	private static final int PADDING_LEFT = ViewUtils.dpToPx(20);
	private static final int PADDING_RIGHT = ViewUtils.dpToPx(20);
	private static final int SUBTITLE_TEXT_SIZE = ResourceUtil.getDimenPixelSize("common_fontsize_t2");
	private static final int SUBTITLE_COLOR = ResourceUtil.getColor("x5_midpage_theme_common_color_a2");
	private static final int ARROW_MARGIN = ViewUtils.dpToPx(4);
	
	/**
	 * Modes passed to setState: none shows only the arrow, toggle shows only the switch, subtitle
	 * shows only the text, and subtitle-and-arrow shows the text followed by the arrow.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_TOGGLE_SWITCH = 1;
	public static final int STATE_SUBTITLE = 2;
	public static final int STATE_SUBTITLE_AND_ARROW = 3;
	
	private EllipsizeTextView titleView;
	private SkinImageView arrowView;
	private ToggleSwitch switchView;
	private EllipsizeTextView subtitleView;
	private OnStateChangeListener checkedChangeListener;
	/**
	 * The field starts at STATE_NONE, but initViews leaves the switch and subtitle INVISIBLE
	 * rather than GONE. So setState(STATE_NONE) on a fresh row returns early and keeps both still
	 * reserving their space.
	 */
	private int state = 0;
	private boolean showLightBottomLine = false;
	private boolean showBottomLine = false;
	private boolean showTopLine = false;
	/**
	 * One Paint is shared by all three lines, so its color and width are set again before each
	 * draw.
	 */
	private android.graphics.Paint linePaint = new Paint();

	public SettingItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		// The 20 dp horizontal padding insets the title and the right-hand controls; the light
		// bottom line also starts at PADDING_LEFT so it matches the title.
		setPadding(PADDING_LEFT, 0, PADDING_RIGHT, 0);
		setBackgroundDrawable(ViewUtils.createStateDrawable(WHITE,
				BACKGROUND_COLOR, BACKGROUND_COLOR));

		titleView = new EllipsizeTextView(getContext());
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextColor(TITLE_COLOR);
		titleView.setTextSize(TITLE_TEXT_SIZE);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER_VERTICAL  | Gravity.LEFT;
		addView(titleView, flp);

		switchView = new ToggleSwitch(getContext());
		// The switch stays hidden until setState selects the toggle mode.
		switchView.setVisibility(INVISIBLE);
		flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		switchView.setOnStateChangeListener(this);
		addView(switchView, flp);

		// Subtitle and arrow share one container at the right edge, so the arrow always follows
		// the text and moves with the text's width.
		QBLinearLayout subtitleContainer = new QBLinearLayout(getContext());
		subtitleContainer.setOrientation(LinearLayout.HORIZONTAL);
		subtitleContainer.setGravity(Gravity.CENTER_VERTICAL);

		flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

		addView(subtitleContainer, flp);

		subtitleView = new EllipsizeTextView(getContext());
		subtitleView.setGravity(Gravity.CENTER_VERTICAL);
		subtitleView.setTextColor(SUBTITLE_COLOR);
		subtitleView.setTextSize(SUBTITLE_TEXT_SIZE);
		subtitleView.setVisibility(View.INVISIBLE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		subtitleContainer.addView(subtitleView, lp);

		arrowView = new SkinImageView(getContext());
		arrowView.setScaleType(ImageView.ScaleType.CENTER);
		arrowView.setImageDrawable(ResourceUtil
				.getDrawable("miniqb_setting_item_arrow"));
		// Full-height params with CENTER scale keep the arrow vertically centered beside the
		// subtitle.
		lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.leftMargin = ARROW_MARGIN;
		subtitleContainer.addView(arrowView, lp);
	}

	/**
	 * Applies a mode by setting the visibility of the three optional views. Repeating the current
	 * state does nothing, and an unknown value is stored but changes no visibility.
	 */
	public void setState(int state) {
		if (state == this.state)
			return;

		this.state = state;

		switch (state) {
		case STATE_NONE: {
			switchView.setVisibility(GONE);
			arrowView.setVisibility(VISIBLE);
			subtitleView.setVisibility(GONE);
			break;
		}
		case STATE_TOGGLE_SWITCH: {
			switchView.setVisibility(VISIBLE);
			arrowView.setVisibility(GONE);
			subtitleView.setVisibility(GONE);
			break;
		}
		case STATE_SUBTITLE: {
			switchView.setVisibility(GONE);
			arrowView.setVisibility(GONE);
			subtitleView.setVisibility(VISIBLE);
			break;
		}
		case STATE_SUBTITLE_AND_ARROW: {
			switchView.setVisibility(GONE);
			arrowView.setVisibility(VISIBLE);
			subtitleView.setVisibility(VISIBLE);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Passes the inner switch's change on with this row as the view, which is what the pages
	 * compare against their row fields. With no listener set, the change is dropped.
	 */
	@Override
	public void onStateChanged(View view, boolean state) {
		if (checkedChangeListener != null) {
			checkedChangeListener.onStateChanged(this, state);
		}
	}

	public void setCheckedChangeListener(OnStateChangeListener l) {
		checkedChangeListener = l;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setShowLightBottomLine(boolean show) {
		showLightBottomLine = show;
	}
	
	/**
	 * These flags are read only in dispatchDraw, and setting them does not invalidate, so they
	 * take effect on the next draw.
	 */
	public void setShowDividers(boolean top,boolean bottom) {
		showTopLine = top;
		showBottomLine = bottom;
	}

	public void setSubtitle(String subtitle) {
		this.subtitleView.setText(subtitle);
	}

	public void setSwitchChecked(boolean state) {
		switchView.setChecked(state);
	}

	/**
	 * Lines are drawn after super.dispatchDraw, so they sit over the background and children. For
	 * a row measured 96 px tall, each bottom line runs along y = 95 and the top line along y = 1,
	 * each 1 px wide. When both bottom flags are set, the full-width divider is drawn second and
	 * covers the inset light line.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// draw divider lines.
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		if (showLightBottomLine == true) {
			linePaint.setStrokeWidth((float) (1.0));
			linePaint.setColor(LIGHT_LINE_COLOR);
			canvas.drawLine(PADDING_LEFT, h - 1, w, h - 1, linePaint);
		}

		if (showBottomLine == true) {
			linePaint.setStrokeWidth((float) (1.0));
			linePaint.setColor(DIVIDER_COLOR);
			canvas.drawLine(0, h - 1, w, h - 1, linePaint);
		}
		
		if (showTopLine == true) {
			linePaint.setStrokeWidth((float) (1.0));
			linePaint.setColor(DIVIDER_COLOR);
			canvas.drawLine(0, 1, w, 1, linePaint);
		}
	}
}
