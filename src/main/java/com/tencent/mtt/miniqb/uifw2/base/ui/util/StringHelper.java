package com.tencent.mtt.miniqb.uifw2.base.ui.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class StringHelper {
    /** The file extension at the end of text, with its dot (".pdf"), or "" when there is none. */
    public static String getTail(String text) {
        if (text == null) {
            return "";
        }
        // The last dot counts: "a.tar.gz" gives ".gz", and "a." gives ".".
        int dot = text.lastIndexOf('.');
        return dot < 0 ? "" : text.substring(dot);
    }

    /** Draws text with its top (not its baseline) at y. */
    public static void drawText(Canvas canvas, Paint paint, float x, float y, String text) {
        if (text != null) {
            // ascent is negative, so subtracting it puts the baseline below y.
            canvas.drawText(text, x, y - paint.ascent(), paint);
        }
    }
}
