package com.evlabex.tencent.common.utils;

/**
 * Width and height of a measured text, filled by TextMeasurer.measure.
 */
public class TextBounds {
    public int width;
    public int height;
}
