package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.TextView;

/**
 * Text that a QBTextButton paints over part of itself: the button calls draw(Canvas, Rect) with
 * the part to cover, e.g. the done part of a progress bar, so the text changes colour where the
 * progress is. The view lies over the button with the same size and holds the text, its look and
 * its visibility; it draws nothing by itself.
 */
public class Painter extends TextView {

    public Painter(Context context) {
        super(context);
    }

    public void draw(Canvas canvas, Rect bounds) {
        // Honours its own visibility even though onDraw is empty, so hiding the view hides the
        // text over the button.
        if (getVisibility() != VISIBLE || bounds == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(bounds);
        // super.onDraw paints the text inside the clip; the overridden onDraw below keeps the
        // normal pass blank.
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}
