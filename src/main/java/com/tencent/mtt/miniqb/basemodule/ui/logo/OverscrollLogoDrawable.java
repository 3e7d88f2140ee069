/*
 * Draws an overscroll banner with up to two centered lines: a page line built from the host of the
 * web view's current URL, and a kernel line made of an optional logo followed by the kernel text.
 * Each draw first calls refresh. Refresh reloads colors and the logo only when mid-page readiness
 * changes or no logo is held, and it rebuilds the page line only when the URL differs from the
 * last one seen. The block sits marginV below the top of the bounds or marginV above the bottom,
 * depending on atTop.
 */
package com.tencent.mtt.miniqb.basemodule.ui.logo;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.StrUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.lang.ref.WeakReference;

public class OverscrollLogoDrawable extends Drawable {

    private int bgColor;
    private int fontColor;
    private Paint paint;
    private Drawable logo;
    private final int marginH = ResourceUtil.getDimenPixelSize("x5_overscroll_logo_margin_hborder");
    private final int marginIconText = ResourceUtil.getDimenPixelSize("x5_overscroll_logo_margin_between_icon_and_text");
    private final int marginText = ResourceUtil.getDimenPixelSize("x5_overscroll_logo_margin_between_text");
    private final int marginV = ResourceUtil.getDimenPixelSize("x5_overscroll_logo_margin_vborder");
    private final int textSize = ResourceUtil.getDimenPixelSize("x5_overscroll_logo_text_size");
    private final int logoSize = textSize; // 与文字大小保持一致;
    private boolean atTop;

    /**
     * Held weakly, so once the web view is collected, refresh leaves the page line as it was.
     */
    private WeakReference<IX5WebViewBase> webView;
    private String text; //页面品牌说明
    private String lastUrl; //last page url;
    private String kernelText; //tbs 内核品牌说明
    private int kernelWidth = 0;
    private int textWidth = 0;
    /**
     * Starts at the text size; refresh sets it to the larger of the font height and the logo size
     * once a logo loads, and both lines use it.
     */
    private int lineHeight = textSize;
    private boolean dayMode = true;

    public OverscrollLogoDrawable(IX5WebViewBase webview, boolean atTop) {
        this.webView = new WeakReference<IX5WebViewBase>(webview);
        this.atTop = atTop;
        kernelText = ResourceUtil.getString("overscroll_logo_x5_kernel");
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        kernelWidth = StrUtils.getStringWidth(kernelText, textSize);
    }


    private int getContentTop() {
        Rect rect =  getBounds();
        if (atTop) {
            return rect.top + marginV;
        } else {
            // Places two lines and the gap between them so they end marginV above the bottom,
            // measured from the bounds height: height 300, lineHeight 40, marginText 10 and
            // marginV 20 give 190.
            return rect.height() - (lineHeight * 2 + marginText + marginV);
        }
    }

    public void refresh() {
        boolean newDayMode = MidPageHolder.getInstance().isMidPageReady();
        // A null logo sends draw through this branch again on the next frame, so a missing
        // drawable is retried each time.
        if (dayMode != newDayMode || logo == null) {
            dayMode = newDayMode;
            bgColor = ResourceUtil.getColor(dayMode ?
                    "x5_overscroll_logo_day_bgcolor" :
                    "x5_overscroll_logo_night_bgcolor");
            fontColor = ResourceUtil.getColor(dayMode ?
                    "x5_overscroll_logo_day_font_color" :
                    "x5_overscroll_logo_night_font_color");

            logo = ResourceUtil.getDrawable(dayMode ? "x5_logo_day" : "x5_logo_night");
            lineHeight = StrUtils.getFontHeight(textSize);
            if (logo != null) {
                logo.setBounds(0, 0, logoSize, logoSize);
                lineHeight = lineHeight > logoSize ? lineHeight : logoSize;
            }
        }

        if (webView.get() != null && !TextUtils.equals(lastUrl, webView.get().getUrl())) {
            //需要更新页面品牌说明文字;
            lastUrl = webView.get().getUrl();
            String template = ResourceUtil.getString("overscroll_logo_page_support");
            String pageHost = UrlUtils.getHost(webView.get().getUrl());
            // lastUrl has already been updated, so when the host is empty the previous text and
            // textWidth stay until the URL changes again.
            if (!TextUtils.isEmpty(pageHost)) {
                int templateLengh = StrUtils.getStringWidth(template, textSize);
                int maxWidth = webView.get().getView().getWidth() - marginH * 2;
                // The host gets the web view width less both side margins and the template width:
                // 1080 minus 60 minus 300 leaves 720 px for it.
                text = StrUtils.truncateToWidth(pageHost != null ? pageHost : "", textSize, maxWidth - templateLengh);
                text = String.format(ResourceUtil.getString("overscroll_logo_page_support"), text != null ? text : "");
                textWidth = StrUtils.getStringWidth(text, textSize);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        refresh();
        canvas.save();
        Rect bounds = getBounds();
        canvas.drawColor(bgColor);
        int baseTop = getContentTop();
        paint.setColor(fontColor);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers the glyph box in the line: with lineHeight 40, top -30 and bottom 8, the
        // baseline lands 31 px below baseTop.
        int textY = baseTop + (lineHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        int x = (bounds.width() - textWidth) / 2;
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, x, textY, paint);
            // The kernel line moves down one line plus the gap only when a page line was drawn.
            baseTop += (lineHeight + marginText);
        }
        int outterLeft = 0;
        int width = kernelWidth + marginIconText;
        if (logo != null) {
            canvas.save();
            width = width + logoSize;
            x = (bounds.width() - width) / 2;
            canvas.translate(x, baseTop);
            logo.draw(canvas);
            canvas.restore();
            outterLeft = logoSize;
        }
        textY = baseTop + (lineHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(kernelText, x + outterLeft + marginIconText, textY, paint);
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
