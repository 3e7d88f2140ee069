package com.tencent.mtt.miniqb.base.ui.suggest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The thin load-progress line under the address bar. It draws what its ProgressController
 * computes: the bar up to getWidth() at getAlpha(), and a lighter sweep at getDisplayValue().
 */
public class LoadProgressBar extends View {

    private ProgressController controller = null;

    private Paint paint = new Paint();

    public LoadProgressBar(Context context) {
        super(context);
    }

    /**
     * controller must not be null. Before layout getWidth() is 0; onSizeChanged passes the real
     * width later.
     */
    public void setController(ProgressController controller) {
        this.controller = controller;
        controller.setView(this);
        controller.setMaxValue(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (controller != null) {
            controller.setMaxValue(w);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Phase 6 is idle: nothing to draw.
        if (controller == null || controller.getPhase() == 6) {
            return;
        }
        float width = controller.getWidth();
        int alpha = controller.getAlpha();
        // Nothing is drawn with zero width or full transparency.
        if (width <= 0 || alpha <= 0) {
            return;
        }
        paint.setColor(0xff4c9afa);
        // Set after setColor, which replaces the alpha with the color's own.
        paint.setAlpha(alpha);
        canvas.drawRect(0, 0, width, getHeight(), paint);

        float sweep = controller.getDisplayValue();
        if (sweep > 0 && sweep < width) {
            paint.setColor(0xff63c3ff);
            paint.setAlpha(alpha);
            // The sweep trails 20 bar heights behind its head, clipped at the left edge: height 3,
            // sweep 100 draws 40 to 100.
            canvas.drawRect(Math.max(0, sweep - getHeight() * 20), 0, sweep, getHeight(), paint);
        }
    }
}
