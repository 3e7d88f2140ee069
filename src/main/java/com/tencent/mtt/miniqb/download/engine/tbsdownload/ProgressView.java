/*
 * Draws a pill-shaped progress button: a rounded outline, a fill whose width follows the 0–100
 * progress, and text centred on top. Every setter calls invalidate so the next onDraw shows the
 * change, and pausing or disabling turns the outline and fill grey until setProgress is called
 * again.
 */
package com.tencent.mtt.miniqb.download.engine.tbsdownload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Button-like progress bar of DownloadDialog: the done part is filled in the bar colour, the text
 * sits in the middle. A paused or disabled bar is drawn grey.
 */
public class ProgressView extends View {
    /**
     * Labels that callers can pass to setText.
     */
    public static final String TEXT_RUNNING = "正在下载";
    public static final String TEXT_FINISHED = "下载完成";
    public static final String TEXT_PAUSED = "继续下载";

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF rect = new RectF();
    int progress;
    int color;
    boolean paused;
    String text = "";

    public ProgressView(Context context, AttributeSet attrs) {
        // attrs are not read; the view starts at progress 0 in the default blue.
        this(context, 0, Color.rgb(76, 154, 250));
    }

    public ProgressView(Context context, int progress, int color) {
        super(context);
        this.progress = progress;
        this.color = color;
        paint.setTextAlign(Paint.Align.CENTER);
        // 15 times density, so the text is 15dp high on any screen.
        paint.setTextSize(15 * context.getResources().getDisplayMetrics().density);
    }

    public void setText(String text) {
        // Null becomes "", so onDraw never draws null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0–100, so 150 draws full and -5 draws empty; any progress update also ends
        // the paused look.
        this.progress = Math.max(0, Math.min(100, progress));
        this.paused = false;
        invalidate();
    }

    public void pause() {
        // Progress is kept, so the fill stays the same width but turns grey.
        this.paused = true;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The bar colour depends on the enabled state, so a redraw is needed.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as radius gives fully round ends.
        float radius = getHeight() / 2f;
        int barColor = (paused || !isEnabled()) ? Color.GRAY : color;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(barColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        // Fill width is width * progress / 100: a 300px view at progress 40 fills 120px.
        rect.set(0, 0, getWidth() * progress / 100f, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // From 50 the fill reaches the centred text, so the text switches to white to stay
        // readable.
        paint.setColor(progress >= 50 ? Color.WHITE : barColor);
        // Moving the baseline by half of descent plus ascent centres the text vertically.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
