package com.tencent.mtt.miniqb.basemodule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * An icon with a red badge at its top right corner: a number when one is set, else a dot.
 * badgeMargin is the badge's inset from that corner.
 */
public class IconButton extends ImageView {

    private boolean badgeVisible = false;
    private int badgeNumber = 0;
    private int badgeMargin = 0;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconButton(Context context) {
        super(context);
    }

    public void setBadgeMargin(int margin) {
        badgeMargin = margin;
        invalidate();
    }

    public void setBadgeVisible(boolean visible) {
        badgeVisible = visible;
        invalidate();
    }

    public void setBadgeNumber(int number) {
        badgeNumber = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!badgeVisible) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = (badgeNumber > 0 ? 8 : 4) * density;
        float cx = getWidth() - badgeMargin - radius;
        float cy = badgeMargin + radius;
        paint.setColor(0xffff3b30);
        canvas.drawCircle(cx, cy, radius, paint);
        if (badgeNumber > 0) {
            paint.setColor(0xffffffff);
            paint.setTextSize(10 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
