/*
 * A Drawable whose intrinsic size comes fixed from the constructor, while draw works from the
 * current bounds. draw fills with white only when opaque and then writes the item's URL in grey.
 * Alpha and colour filter go to the one Paint, so they change the text but not the white fill,
 * which drawColor paints without that Paint.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

/**
 * A width x height picture of a history entry for the flip pages: its URL on white (or
 * on nothing when not opaque).
 */
public class HistorySnapshotDrawable extends Drawable {
    private final IX5WebHistoryItem item;
    private final int width;
    private final int height;
    private final boolean opaque;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HistorySnapshotDrawable(IX5WebHistoryItem item, int width, int height, boolean opaque) {
        this.item = item;
        this.width = width;
        this.height = height;
        this.opaque = opaque;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (opaque) {
            canvas.drawColor(Color.WHITE);
        }
        // The text size is 1/24 of the bounds' width, but at least 12px. For example, bounds 480
        // wide give 20, and the URL's baseline then starts at (left + 20, top + 40).
        float textSize = Math.max(12f, bounds.width() / 24f);
        paint.setTextSize(textSize);
        paint.setColor(Color.GRAY);
        String url = item.getUrl();
        // A null URL leaves only the background, or nothing at all when the drawable is not
        // opaque.
        if (url != null) {
            canvas.drawText(url, bounds.left + textSize, bounds.top + textSize * 2, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The opacity matches draw: it is OPAQUE only when the white fill covers the whole canvas.
        return opaque ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
