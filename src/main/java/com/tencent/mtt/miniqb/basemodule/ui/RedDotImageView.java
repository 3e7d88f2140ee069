package com.tencent.mtt.miniqb.basemodule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * An image with a hint dot. Type 1 places the dot offsetX from the right edge and offsetY from
 * the top; any other type centres it on the top right corner.
 */
public class RedDotImageView extends ImageView {

    private int redDotType = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private int radius = 0;
    private boolean redDotVisible = false;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RedDotImageView(Context context) {
        super(context);
        paint.setColor(0xffff3b30);
    }

    public void setRedDotType(int type) {
        redDotType = type;
    }

    public void setRedDotOffsetX(int x) {
        offsetX = x;
    }

    public void setRedDotOffsetY(int y) {
        offsetY = y;
    }

    public void setRedDotRadius(int r) {
        radius = r;
    }

    public void setRedDotVisible(boolean visible) {
        redDotVisible = visible;
        invalidate();
    }

    public boolean isRedDotVisible() {
        return redDotVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!redDotVisible || radius <= 0) {
            return;
        }
        if (redDotType == 1) {
            canvas.drawCircle(getWidth() - offsetX, offsetY, radius, paint);
        } else {
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
        }
    }
}
