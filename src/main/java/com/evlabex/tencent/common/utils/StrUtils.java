package com.evlabex.tencent.common.utils;

import android.graphics.Paint;

import java.util.Locale;

/**
 * String helpers: null-safe compares, number parsing, file sizes and text widths at a given
 * text size.
 */
public class StrUtils {

    private static Paint paint = null;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null-safe: two nulls are equal, a null and a string are not.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static long parseLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * True for a non-empty string of ASCII digits only.
     */
    public static boolean isDigits(String s) {
        if (isEmpty(s))
            return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9')
                return false;
        }
        return true;
    }

    /**
     * True when any character is a CJK unified ideograph.
     */
    public static boolean containsChinese(String s) {
        if (s == null)
            return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5')
                return true;
        }
        return false;
    }

    /**
     * 1023 gives "1023B", 1536 gives "1.5K", 5 * 1024 * 1024 gives "5.0M".
     */
    public static String formatFileSize(long size) {
        if (size < 1024)
            return size + "B";
        if (size < 1024L * 1024)
            return String.format(Locale.US, "%.1fK", size / 1024f);
        if (size < 1024L * 1024 * 1024)
            return String.format(Locale.US, "%.1fM", size / (1024f * 1024));
        return String.format(Locale.US, "%.1fG", size / (1024f * 1024 * 1024));
    }

    private static synchronized Paint getPaint(int textSize) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        paint.setTextSize(textSize);
        return paint;
    }

    public static synchronized int getStringWidth(String s, int textSize) {
        if (isEmpty(s))
            return 0;
        return (int) Math.ceil(getPaint(textSize).measureText(s));
    }

    public static synchronized int getFontHeight(int textSize) {
        Paint.FontMetrics fm = getPaint(textSize).getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Cuts the string so that it and a trailing "..." fit in maxWidth. A string that fits
     * already comes back whole.
     */
    public static synchronized String truncateToWidth(String s, int textSize, int maxWidth) {
        if (isEmpty(s) || getStringWidth(s, textSize) <= maxWidth)
            return s;
        String ellipsis = "...";
        int end = s.length();
        while (end > 0 && getStringWidth(s.substring(0, end) + ellipsis, textSize) > maxWidth)
            end--;
        return s.substring(0, end) + ellipsis;
    }
}
