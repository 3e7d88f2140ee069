/*
 * Paints a solid background across its bounds and, in dark mode, an 88 dp logo above the vertical
 * center; the background color and the logo resource both depend on whether the mid page reports
 * ready, which draw checks again each time.
 */
package com.tencent.mtt.miniqb.basemodule.ui.logo;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils;

public class CalledLogoDrawable extends Drawable {

    private Paint paint;
    private Drawable logo;
    /**
     * Defaults to true; when false, draw fills only the background and skips the logo.
     */
    private boolean dark = true;
    private final int logoSize = DimenUtils.dpToPx(88.0F);

    public CalledLogoDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void loadLogo() {
        if (MidPageHolder.getInstance().isMidPageReady()) {
            logo = ResourceUtil.getDrawable("x5_called_logo");
        } else {
            logo = ResourceUtil.getDrawable("x5_called_logo_night");
        }
        if (logo != null) {
            logo.setBounds(0, 0, logoSize, logoSize);
        }
    }

    private int getHalfHeight() {
        return getBounds().height() / 2;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    @Override
    public void draw(Canvas canvas) {
        // The logo is reloaded and its bounds reset on every draw, so a change in mid-page
        // readiness shows on the next frame.
        loadLogo();
        canvas.save();
        Rect rect = getBounds();
        if (dark) {
            if (MidPageHolder.getInstance().isMidPageReady()) {
                canvas.drawColor(0xFFF5F5F5);
            } else {
                canvas.drawColor(0xFF101010);
            }
        } else {
            if (MidPageHolder.getInstance().isMidPageReady()) {
                canvas.drawColor(0xFFFFFFFF);
            } else {
                canvas.drawColor(0xFF000000);
            }
        }
        int halfHeight = getHalfHeight();

        if (logo != null & dark) {
            canvas.save();
            // Centers the logo horizontally and lifts it 48 dp above center; for bounds 1080x1920,
            // a logo of 264 px and 48 dp at 144 px, the offset is (408, 684).
            canvas.translate( rect.width() / 2 -
                    logoSize / 2,
                    halfHeight - logoSize / 2 - DimenUtils.dpToPx(48.0F));
            logo.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
