/*
 * A centered text button whose look is chosen by an integer style. setStyle runs applyDefaultTint,
 * which maps the style to background, text color and text size resources and resets the padding.
 * Styles 11 and 14 are progress buttons: setProgress stores a value clamped to 0–100, and onDraw
 * paints a progress drawable sized to it. onDraw then calls the optional track and progress
 * painters, all beneath the text drawn by the superclass. refreshTheme reloads the padding, and
 * reloads the progress drawable from the stored resource name.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils;

public class QBTextButton extends EllipsizeTextView {
	/**
	 * Loaded from progressImage. onDraw draws it only for styles 11 and 14, and only while it is
	 * non-null.
	 */
	private Drawable progressDrawable;
	/**
	 * Starts at -1 so the constructor's setStyle always differs and applies the first style.
	 */
	private int style = -1;
	private int progress = 0;
	/**
	 * Resource name of the progress drawable, kept so refreshTheme can reload it. Styles 7, 9, 10
	 * and 13 reset it to undefinedValue.
	 */
	private String progressImage = SkinHelper.undefinedValue;
	/**
	 * Reused on every frame so onDraw allocates nothing. After a progress frame it holds the
	 * padded content area.
	 */
	protected Rect contentBounds = new Rect();
	private Rect progressBounds = new Rect();
	private Painter foregroundPainter = null;
	private Painter backgroundPainter = null;
	private Paint paint = new Paint();

	public QBTextButton(Context context, int style) {
		this(context, style, true);
	}

	public QBTextButton(Context context, int style, boolean isStaticLyt) {
		super(context, isStaticLyt);
		setGravity(Gravity.CENTER);
		setStyle(style);
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		// Passing the current style again does nothing. Resources are refreshed through
		// refreshTheme instead.
		if (this.style != style) {
			this.style = style;
			applyDefaultTint();
		}
	}

	/**
	 * Has no null check, so a foreground painter must already be set before this is called
	 * directly.
	 */
	public void drawProgress(Canvas canvas, Rect rect) {
		foregroundPainter.draw(canvas, rect);
	}

	/**
	 * Either painter may be null; onDraw skips a null one.
	 */
	public void setPainters(Painter foregroundPainter, Painter backgroundPainter) {
		this.foregroundPainter = foregroundPainter;
		this.backgroundPainter = backgroundPainter;
	}

	@Override
	public void refreshTheme() {
		super.refreshTheme();
		setPadding(DimenUtils.DimenRes.buttonPadding, DimenUtils.DimenRes.buttonPadding,
				DimenUtils.DimenRes.buttonPadding, DimenUtils.DimenRes.buttonPadding);
		// Reloads from the stored name so a progress style picks up the current theme's drawable.
		progressDrawable = ResourceUtil
				.getDrawable(progressImage);
	}

	/**
	 * Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			this.progress = 0;
		} else if (progress > 100) {
			this.progress = 100;
		} else {
			this.progress = progress;
		}

		// postInvalidate queues a redraw and can be called from a thread other than the UI thread.
		postInvalidate();
	}

	/**
	 * Has no null check, so a background painter must already be set before this is called
	 * directly.
	 */
	public void drawTrack(Canvas canvas, Rect rect) {
		backgroundPainter.draw(canvas, rect);
	}

	/**
	 * Each style sets its resources through the superclass setters. Style numbers not listed here,
	 * including 12, change nothing but the padding.
	 */
	public void applyDefaultTint() {
		switch (style) {
		// Styles 1 to 3 make the same first call and differ only in the color resource passed to
		// the second.
		case 1:
			setBackgroundRes(SkinHelper.undefinedValue,
					SkinHelper.undefinedValue, SkinHelper.undefinedValue,
					"theme_dialog_btn_pressed");
			setBackgroundRes("theme_common_color_b1", "theme_common_color_b1",
					"theme_common_color_a4", 0x80);
			break;
		case 2:
			setBackgroundRes(SkinHelper.undefinedValue,
					SkinHelper.undefinedValue, SkinHelper.undefinedValue,
					"theme_dialog_btn_pressed");
			setBackgroundRes("theme_common_color_b2", "theme_common_color_b2",
					"theme_common_color_a4", 0x80);
			break;
		case 3:
			setBackgroundRes(SkinHelper.undefinedValue,
					SkinHelper.undefinedValue, SkinHelper.undefinedValue,
					"theme_dialog_btn_pressed");
			setBackgroundRes("theme_common_color_c1", "theme_common_color_c1",
					"theme_common_color_a4", 0x80);
			break;
		// Styles 4 to 6 also share the first call and differ only in the color resource passed to
		// the second.
		case 4:
			setBackgroundRes("theme_item_bg_normal", SkinHelper.undefinedValue,
					"uifw_theme_styledbtn_bg_pressed",
					SkinHelper.undefinedValue, "theme_item_bg_normal", 0x80);
			setBackgroundRes("theme_common_color_b1", "theme_common_color_b1",
					"theme_common_color_a4", 0xff);
			break;
		case 5:
			setBackgroundRes("theme_item_bg_normal", SkinHelper.undefinedValue,
					"uifw_theme_styledbtn_bg_pressed",
					SkinHelper.undefinedValue, "theme_item_bg_normal", 0x80);
			setBackgroundRes("theme_common_color_b2", "theme_common_color_b2",
					"theme_common_color_a4", 0xff);
			break;
		case 6:
			setBackgroundRes("theme_item_bg_normal", SkinHelper.undefinedValue,
					"uifw_theme_styledbtn_bg_pressed",
					SkinHelper.undefinedValue, "theme_item_bg_normal", 0x80);
			setBackgroundRes("theme_common_color_c2", "theme_common_color_c2",
					"theme_common_color_a4", 0xff);
			break;
		case 7:
			progressImage = SkinHelper.undefinedValue;
			progressDrawable = null;
			setBackgroundRes("uifw_hollow_blue_button_bg",
					SkinHelper.undefinedValue,
					"uifw_hollow_blue_button_press_bg",
					SkinHelper.undefinedValue, SkinHelper.undefinedValue, 0x80);
			setBackgroundRes("theme_common_color_b1",
					"theme_common_color_a5", SkinHelper.undefinedValue, 0x80);
			setTextSize(DimenUtils.DimenRes.hollowButtonTextSize);
			break;
		case 8:
			setBackgroundRes("uifw_hollow_grey_button_bg",
					SkinHelper.undefinedValue,
					"uifw_hollow_grey_button_press_bg",
					SkinHelper.undefinedValue, SkinHelper.undefinedValue, 0x80);
			setBackgroundRes("theme_common_color_c2",
					"theme_common_color_a5", SkinHelper.undefinedValue, 0x80);
			setTextSize(DimenUtils.DimenRes.hollowButtonTextSize);
			break;
		case 9:
			progressImage = SkinHelper.undefinedValue;
			progressDrawable = null;
			setBackgroundRes("uifw_hollow_yellow_button_bg",
					SkinHelper.undefinedValue,
					"uifw_hollow_yellow_button_press_bg",
					SkinHelper.undefinedValue, SkinHelper.undefinedValue, 0x80);
			setBackgroundRes(
					"uifw_hollow_yellow_button_text_color_normal",
					"theme_common_color_a5", SkinHelper.undefinedValue, 0x80);
			setTextSize(DimenUtils.DimenRes.hollowButtonTextSize);
			break;
		case 10:
			progressImage = SkinHelper.undefinedValue;
			progressDrawable = null;
			setBackgroundRes("uifw_hollow_green_button_bg",
					SkinHelper.undefinedValue,
					"uifw_hollow_green_button_press_bg",
					SkinHelper.undefinedValue, SkinHelper.undefinedValue, 0x80);
			setBackgroundRes("theme_common_color_b3",
					"theme_common_color_a5", SkinHelper.undefinedValue, 0x80);
			setTextSize(DimenUtils.DimenRes.hollowButtonTextSize);
			break;
		case 11:
			// Progress styles load their progress drawable right away, so onDraw can paint it
			// before any theme refresh.
			progressImage = "uifw_hollow_blue_button_progress_fg";
			progressDrawable = ResourceUtil.getDrawable(progressImage);
			setBackgroundRes("uifw_hollow_blue_button_bg",
					SkinHelper.undefinedValue);
			setTextColorRes("theme_common_color_b1");
			setTextSize(DimenUtils.DimenRes.progressButtonTextSize);
			break;
		case 13:
			progressImage = SkinHelper.undefinedValue;
			progressDrawable = null;
			setBackgroundRes("x5_midpage_uifw_hollow_blue_button_press_bg",
					SkinHelper.undefinedValue, "x5_midpage_download_btn_press_bg",
					SkinHelper.undefinedValue, SkinHelper.undefinedValue, 0xff);
			setBackgroundRes("theme_common_color_a5",
					"theme_common_color_a5", SkinHelper.undefinedValue, 0xff);
			setTextSize(DimenUtils.DimenRes.midpageButtonTextSize);
			break;
		case 14:
			progressImage = "x5_midpage_download_btn_progress_bg";
			progressDrawable = ResourceUtil.getDrawable(progressImage);
			setBackgroundRes("uifw_hollow_blue_button_bg",
					SkinHelper.undefinedValue);
			setTextColorRes("theme_common_color_b1");
			setTextSize(DimenUtils.DimenRes.midpageButtonTextSize);
			break;
		default:
			break;
		}
		// Applied for every style, including unknown ones.
		setPadding(DimenUtils.DimenRes.buttonPadding,
				DimenUtils.DimenRes.buttonPadding,
				DimenUtils.DimenRes.buttonPadding,
				DimenUtils.DimenRes.buttonPadding);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// styles 11 and 14 are progress buttons
		if ((style == 11 || style == 14) && progressDrawable != null) {
			// Nothing is painted at progress 0, so a fresh button shows no bar.
			if (progress > 0) {
				// The bar's width runs from the drawable's intrinsic width up to the full content
				// width. Example: view width 300, padding 10 on each side and intrinsic width 20
				// give 20 + 260 x 0.5 = 150 at progress 50, and 280 at progress 100, which ends
				// exactly at the right padding.
				int trackWidth = progressDrawable.getIntrinsicWidth() + (int) ((getWidth() - progressDrawable.getIntrinsicWidth() - getPaddingLeft() - getPaddingRight()) * (progress / 100f));
				contentBounds.set((style == 11 || style == 14) ? getPaddingLeft() : 0,
						(style == 11 || style == 14) ? getPaddingTop() : 0,
						(style == 11 || style == 14) ? getPaddingLeft() + trackWidth : trackWidth,
						getHeight() - (style == 11 || style == 14 ? getPaddingBottom() : 0));
				progressDrawable.setBounds(contentBounds);
				progressDrawable.draw(canvas);

				// The filled area is saved in progressBounds before contentBounds is reused for
				// the whole padded content area, which the track painter receives.
				progressBounds.set(contentBounds);
				contentBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

				// The track is painted before the progress, and both sit on top of the progress
				// drawable.
				if (backgroundPainter != null) {
					drawTrack(canvas, contentBounds);
				}
				if (foregroundPainter != null) {
					drawProgress(canvas, progressBounds);
				}
			}
		}

		// The text is drawn last, so it stays above the bar and the painters.
		super.onDraw(canvas);
	}

}
