/*
 * Measures text with one anti-aliased Paint and caches the screen size in static fields. Both
 * dimensions are read together from the WindowManager whenever a getter sees a non-positive cached
 * value, so later calls skip the lookup. countFittingChars estimates a character count from the
 * width of "a", takes per-character widths from the Paint and counts how many fit; measure copies
 * the width and text size into TextBounds, so setTextSize should come first.
 */
package com.evlabex.tencent.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.WindowManager;

public class ScreenUtil extends TextMeasurer {
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private Paint paint;
	private static int cacheFlag = -1;

	public ScreenUtil(){
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public static int getScreenWidth(Context context){
		if (screenWidth <= 0) {
			initScreenSize(context);
		}
		return screenWidth;
	}

	public static int getScreenHeight(Context context) {
		if (screenHeight <= 0) {
			initScreenSize(context);
		}
		return screenHeight;
	}

	public static void initScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService("window");
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	public int countFittingChars(String text, int maxWidth, float[] fittedWidthOut) {
        paint.setAntiAlias(true);

        // estimate the number of characters from the width of "a"
        int estimatedChars = Math.min((int) ((float) (maxWidth * 2) / getTextWidth("a")), text.length());
        if (estimatedChars <= 0) {
            return 0;
        }

        float[] charWidths = new float[estimatedChars];
        // If getTextWidths throws, the array keeps its zero values and every estimated character
        // counts as fitting.
        try {
            paint.getTextWidths(text.subSequence(0, estimatedChars).toString(), charWidths);
        } catch (Exception e) {
        }

        float totalWidth = 0;
        int fitChars = 0;
        for (; fitChars < estimatedChars; fitChars++) {
            // totalWidth is a float, so fractional widths accumulate: 3.6 + 3.6 sums to 7.2.
            totalWidth += charWidths[fitChars];
            if (totalWidth > maxWidth) {
                break;
            }
        }

        if (fittedWidthOut != null) {
            // The width of the character that overflowed is removed: widths 4, 4, 4 with maxWidth
            // 10 stop at 12 with fitChars 2, reporting 8.
            fittedWidthOut[0] = (
                    (totalWidth - (fitChars < estimatedChars ? charWidths[fitChars] : 0.0F)));
        }

        return fitChars;
	}

	public short getTextHeight()
	{
		paint.setAntiAlias(true);
		// The text size is truncated to a short, so a size of 14.7 reports 14.
		return (short) paint.getTextSize();
	}

	public short getTextWidth(String text) {
        if (StrUtils.isEmpty(text)) {
            return 0;
        }
        paint.setAntiAlias(true);
        // Widths are truncated too, while getTextWidthCeil rounds up, so 10.2 gives 10 here and 11
        // there.
        return (short) paint.measureText(text);
	}
	  
	  public int getTextWidthCeil(String text) {
	    if (StrUtils.isEmpty(text)) {
	      return 0;
	    }
	    paint.setAntiAlias(true);
	    return (int) Math.ceil(paint.measureText(text));
	  }

	  @Override
	  public void setTextSize(int textSize) {
	    paint.setTextSize(textSize);
	}

	@Override
	public void measure(String text, TextBounds bounds) {
		bounds.width = getTextWidth(text);
		bounds.height = getTextHeight();
	}
}
