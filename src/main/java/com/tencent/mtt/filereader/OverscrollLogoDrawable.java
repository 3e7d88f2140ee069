/*
 * Paints the overscroll band: a background fill, an optional centered sub-text row, and a row with
 * a logo followed by the slogan, with the logo and slogan centered as one group. Each draw first
 * runs updateTheme, which refreshes the colors, the logo and the shared row height contentHeight
 * that draw and getTopOffset use for layout. atTop decides whether the rows hang from the top
 * margin or sit above the bottom edge.
 */
package com.tencent.mtt.filereader;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.StrUtils;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

/**
 * 回弹区域的logo drawable
 */
public class OverscrollLogoDrawable extends Drawable {
	private Paint paint;
	private Drawable logo;
	private final int horizontalMargin = ResourceUtil.getDimenPixelSize("x5_overscroll_logo_margin_hborder");
	private final int iconTextMargin = ResourceUtil.getDimenPixelSize("x5_overscroll_logo_margin_between_icon_and_text");
	private final int textSpacing = ResourceUtil.getDimenPixelSize("x5_overscroll_logo_margin_between_text");
	private final int verticalMargin = ResourceUtil.getDimenPixelSize("x5_overscroll_logo_margin_vborder");
	private final int textSize = ResourceUtil.getDimenPixelSize("x5_overscroll_logo_text_size");
	private final int logoSize = textSize;

	private String slogan;
	private String subText;
	private int sloganWidth = 0;
	private int subTextWidth = 0;

	/**
	 * Row height shared by the sub-text and slogan rows. updateTheme replaces this initial value
	 * with the font height, raised to logoSize when a logo is loaded.
	 */
	private int contentHeight = textSize;

	/** 是否显示在顶部*/
	private boolean atTop;
	private boolean isDay = true;

	private int scrollOffset = 0;

	private int bgColor;
	private int fontColor;

	public OverscrollLogoDrawable(boolean atTop) {
		this.atTop = atTop;
		this.slogan = "QQ浏览器提供文档打开服务";
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		sloganWidth = StrUtils.getStringWidth(slogan, textSize);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	private int getTopOffset() {
		Rect bounds = getBounds();
		if (atTop) {
			return bounds.top + verticalMargin;
		} else {
			// Bottom placement reserves two rows, the gap between them and the bottom margin,
			// measured from the bounds height. For example, height 200, contentHeight 30,
			// textSpacing 10 and verticalMargin 20 give 200 - (60 + 10 + 20) = 110.
			int textHeight = bounds.height() - (contentHeight * 2 + textSpacing + verticalMargin);

			return textHeight;
		}
	}

	public void updateTheme() {
		// The day flag comes from whether the mid page is ready. Resources reload only when that
		// flag changes or no logo is loaded yet, so a missing logo drawable makes every call retry
		// the load.
		boolean isDay = MidPageHolder.getInstance().isMidPageReady();
		if (this.isDay != isDay || logo == null) {
			this.isDay = isDay;
			bgColor = ResourceUtil.getColor(isDay ? "x5_overscroll_logo_day_bgcolor" : "x5_overscroll_logo_night_bgcolor");
			fontColor = ResourceUtil.getColor(isDay ? "x5_overscroll_logo_day_font_color" : "x5_overscroll_logo_night_font_color");
			logo = ResourceUtil.getDrawable(isDay ? "x5_logo_day" : "x5_logo_night");

			contentHeight = StrUtils.getFontHeight(textSize);

			if (logo != null) {
				logo.setBounds(0, 0, logoSize, logoSize);
				if (contentHeight <= logoSize) {
					contentHeight = logoSize;
				}
			}
		}

		subText = "";
		subTextWidth = StrUtils.getStringWidth(subText, textSize);
	}

	@Override
	public void draw(Canvas canvas) {
		updateTheme();

		canvas.save();
		canvas.translate(0, scrollOffset);

		Rect bounds = getBounds();
		canvas.drawColor(bgColor);

		int startY = getTopOffset();
		paint.setColor(fontColor);

		Paint.FontMetricsInt fm = paint.getFontMetricsInt();

		// Centers the text's top-to-bottom box inside a row of contentHeight. For example,
		// contentHeight 40, fm.top -30 and fm.bottom 8 give startY + (40 - 38) / 2 + 30 = startY +
		// 31.
		int baseline = startY + (contentHeight - fm.bottom + fm.top) / 2 - fm.top;

		int textStartX = (bounds.width() - subTextWidth) / 2;
		int iconStartX = textStartX;

		// Only a non-empty sub-text takes a row, and it pushes the logo row down by one row height
		// plus textSpacing.
		if (!TextUtils.isEmpty(subText)) {
			canvas.drawText(subText, textStartX, baseline, paint);
			startY += contentHeight + textSpacing;
		}

		int iconContentWidth = 0;
		// Width of the logo, the gap and the slogan together. For example, bounds width 720, logo
		// 24, gap 8 and slogan 300 give 332, so the logo starts at (720 - 332) / 2 = 194 and the
		// slogan at 194 + 24 + 8 = 226.
		int totalWidth = logoSize + iconTextMargin + sloganWidth;
		if (logo != null) {
			int iconStartX2 = 0;
			iconContentWidth = totalWidth;
			iconStartX2 = (bounds.width() - iconContentWidth) / 2;
			canvas.save();
			canvas.translate(iconStartX2, startY);
			logo.draw(canvas);
			canvas.restore();
			// Without a logo this assignment is skipped, and the slogan starts at textStartX plus
			// iconTextMargin.
			iconStartX = iconStartX2 + logoSize;
		}

		int textStartY = startY + (contentHeight - fm.bottom + fm.top) / 2 - fm.top;
		canvas.drawText(slogan, iconStartX + iconTextMargin, textStartY, paint);

		canvas.restore();
	}
}
