/*
 * Abstract contract for measuring text into TextBounds at a settable size.
 */
package com.evlabex.tencent.common.utils;

public abstract class TextMeasurer {
    public abstract void measure(String paramString, TextBounds paramTextBounds);

    public abstract void setTextSize(int paramInt);
}
