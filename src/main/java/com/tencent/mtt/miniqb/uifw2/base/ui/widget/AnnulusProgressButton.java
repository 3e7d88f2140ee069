/*
 * Draws a circular progress indicator on top of an image view: a full background ring, plus an arc
 * that starts at the top and grows with progress while the button is ongoing, waiting or paused.
 * Colors are read from named resources at construction and again in refreshTheme. refreshTheme
 * uses the custom color-name fields when they are set and the default names otherwise. setProgress
 * and setState each store a value and invalidate, so dispatchDraw shows the change on the next
 * frame.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils.DimenRes;

public class AnnulusProgressButton extends SkinImageView {

    private int bgColor;// 背景色
    /**
     * Percent in 0..100; setProgress rejects any value outside that range.
     */
    private int progress = 0;// 进度
    private float strokeWidth = DimenRes.progressStrokeWidth;// 进度条的宽度
    /**
     * One paint is shared by the ring pass and the arc pass, so dispatchDraw sets style, width and
     * color again before each use.
     */
    Paint paint = new Paint();
    private RectF arcBounds = new RectF();
    /**
     * When empty, refreshTheme falls back to the matching default resource name.
     */
    private String bgColorName;
    private String ongoingColorName;
    private int pausedColor;
    private int ongoingColor;
    private String pausedColorName;
    private ButtonState state = ButtonState.STATE_NONE;

    // 组件状态
    public enum ButtonState {
        STATE_NONE, STATE_ONGING, STATE_WAITING, STATE_PAUSED,
    }

    public AnnulusProgressButton(Context context) {
        this(context, true);
    }

    public AnnulusProgressButton(Context context, boolean enableSkin) {
        super(context, enableSkin);
        paint.setAntiAlias(true);// 抗锯齿
        loadColors(enableSkin);
    }

    private void loadColors(boolean enableSkin) {
        bgColor = ResourceUtil.getColor("uifw_annulus_progress_button_bg");
        ongoingColor = ResourceUtil.getColor("uifw_annulus_progress_button_ongong_fg");
        pausedColor = ResourceUtil.getColor("uifw_annulus_progress_button_paused_fg");
    }

    public void setProgress(int progress) {
        // An out-of-range value is dropped without a redraw, and the last valid progress stays in
        // effect.
        if (progress > 100 || progress < 0) {
            return;
        }
        this.progress = progress;
        invalidate();
    }

    public void setState(ButtonState state) {
        this.state = state;
        invalidate();
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        // For example, with bgColorName empty the default background resource is used; with a name
        // set, that resource is used instead.
        if (TextUtils.isEmpty(bgColorName)) {
            bgColor = ResourceUtil.getColor("uifw_annulus_progress_button_bg");
        } else {
            bgColor = ResourceUtil.getColor(bgColorName);
        }
        if (TextUtils.isEmpty(ongoingColorName)) {
            ongoingColor = ResourceUtil.getColor("uifw_annulus_progress_button_ongong_fg");
        } else {
            ongoingColor = ResourceUtil.getColor(ongoingColorName);
        }
        if (TextUtils.isEmpty(pausedColorName)) {
            pausedColor = ResourceUtil.getColor("uifw_annulus_progress_button_paused_fg");
        } else {
            pausedColor = ResourceUtil.getColor(pausedColorName);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(bgColor);
        // 画外周的圆环
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth, paint);
        // A progress of 0, or the STATE_NONE state, draws only the background ring.
        if ((state == ButtonState.STATE_ONGING || state == ButtonState.STATE_PAUSED || state == ButtonState.STATE_WAITING)
                && progress > 0 && progress <= 100) {

            // The waiting and paused states both use pausedColor; only the ongoing state gets
            // ongoingColor.
            paint.setColor(state == ButtonState.STATE_ONGING ? ongoingColor : pausedColor);
            // Forces the arc fully opaque, whatever alpha the chosen color carries.
            paint.setAlpha(255); // 可以设置透明度
            // Insetting the bounds by the stroke width on each side gives a centerline radius of
            // (width - 2 * stroke) / 2, which equals the ring radius when the view is square.
            arcBounds.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight()
                    - strokeWidth);// 用于定义的圆弧的形状和大小的界限
            // Canvas angles run clockwise from three o'clock, so 270 starts at twelve o'clock.
            // Multiplying before dividing keeps integer precision: progress 37 gives 37 * 360 /
            // 100 = 133 degrees, and 100 gives a full 360.
            canvas.drawArc(arcBounds, 270, progress * 360 / 100, false, paint); // 根据进度画圆弧

        }
    }

}
