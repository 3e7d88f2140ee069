/*
 * A banner that promotes a browser upgrade: a thin grey divider above a 48dp row with a logo, an
 * info sentence and a highlighted upgrade link. Tapping the row builds a title, a feature list
 * that depends on a config flag, a stat bundle and three stat ids, and hands them to the host
 * FileReaderView's startDownload. setShown reports a display event on each change from hidden to
 * shown. dispatchDraw paints a white background and a progress fill, scaled from the public
 * progress field, behind the children.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.ui.menu.UpgradeView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.miniqb.utils.ViewUtils;

public class UpgradeBanner extends LinearLayout {
    /**
     * Percentage from 0 to 100 giving the share of the width the fill covers. It is read only when
     * drawing, so a change shows only after the view is redrawn.
     */
    public float progress = 0.0F;
    /**
     * Last value passed to setShown; only its false-to-true changes are reported.
     */
    boolean shown = false;
    Paint progressPaint = new Paint();
    Rect progressRect = new Rect();
    /**
     * Host that performs the download; when it is null, taps on the row do nothing.
     */
    FileReaderView fileReaderView = null;

    public UpgradeBanner(Context context, FileReaderView host) {
        super(context);
        this.fileReaderView = host;
        this.buildLayout();
    }

    void buildLayout() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        // Divider line at top
        SkinnableView divider = new SkinnableView(this.getContext());
        ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(Color.GRAY);
        // The params passed to addView replace the ones set above; both give full width and 2px
        // height.
        this.addView(divider, new LinearLayout.LayoutParams(-1, 2));

        // Main banner row
        LinearLayout bannerRow = new LinearLayout(this.getContext());
        // The row is as wide as its content and is centred horizontally by this layout's gravity.
        LayoutParams bannerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                ViewUtils.dpToPx(48.0F));
        bannerRow.setLayoutParams(bannerParams);
        bannerRow.setGravity(Gravity.CENTER_VERTICAL);
        bannerRow.setOrientation(LinearLayout.HORIZONTAL);

        // Logo
        ImageView logo = new ImageView(this.getContext());
        logo.setImageDrawable(ResourceUtil.getDrawable("x5_logo_day"));
        logo.setLayoutParams(new LayoutParams(
                ViewUtils.dpToPx(16.0F),
                ViewUtils.dpToPx(16.0F)));
        bannerRow.addView(logo);

        // Text container
        QBLinearLayout textContainer = new QBLinearLayout(this.getContext());
        textContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams textParams = new LayoutParams(-1, -1);
        textParams.leftMargin = ViewUtils.dpToPx(8.0F);
        textContainer.setGravity(Gravity.CENTER_VERTICAL);
        textContainer.setLayoutParams(textParams);

        // Info text
        EllipsizeTextView infoText = new EllipsizeTextView(this.getContext());
        infoText.setGravity(Gravity.CENTER_VERTICAL);
        infoText.setText("QQ浏览器支持打开60余种文档格式，");
        infoText.setTextColor(Color.GRAY);
        infoText.setTextSize(ResourceUtil.getDimenPixelSize("textsize_14"));
        textContainer.addView(infoText);

        // Upgrade text
        EllipsizeTextView upgradeText = new EllipsizeTextView(this.getContext());
        upgradeText.setGravity(Gravity.CENTER_VERTICAL);
        upgradeText.setText("立即升级");
        upgradeText.setTextColor(-11756806);
        upgradeText.setTextSize(ResourceUtil.getDimenPixelSize("textsize_14"));
        textContainer.addView(upgradeText);

        bannerRow.addView(textContainer);

        // Click handler for banner row
        bannerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = StringResUtil.getString("reader_upgrade_common_title");
                MiniQbConfig config = MiniQbConfig.getInstance(UpgradeBanner.this.getContext());

                String message;
                // The XLSX editing line is listed only when the config flag is enabled; otherwise
                // the message has two lines.
                if (config.isEditButtonEnabled()) {
                    message = "46种文档格式全支持，压缩包轻松查看\n"
                            + "XLSX可编辑，手机快速修改\n"
                            + "查看全部手机文档，便捷分类";
                } else {
                    message = "46种文档格式全支持，压缩包轻松查看\n"
                            + "查看全部手机文档，便捷分类";
                }

                // Statistics bundle passed through to startDownload, built from the launcher's
                // position id and a mapped legacy code.
                Bundle statBundle = UpgradeView.buildBundle(
                        MiniQbLauncher.statPositionId,
                        "MiniQB",
                        MiniQbLauncher.mapLegacyCode("0506"));

                FileReaderView.StatIds statIds = new FileReaderView.StatIds("AHNG61", "AHNG62", "AHNG63");

                if (UpgradeBanner.this.fileReaderView != null) {
                    UpgradeBanner.this.fileReaderView.startDownload(
                            UpgradeBanner.this.getContext(),
                            title,
                            message,
                            "升级",
                            ResourceUtil.getDrawable("filereader_downloadqb_banner_small"),
                            true, 0, statIds, statBundle);
                }
            }
        });

        this.addView(bannerRow);
    }

    public void setShown(boolean shown) {
        // Repeated calls with the same value do nothing, so the event fires once per
        // hidden-to-shown change.
        if (this.shown != shown) {
            this.shown = shown;
            if (this.shown) {
                StatReporter.getInstance().reportEvent("AHNG60");
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Fill background white
        canvas.drawColor(Color.WHITE);

        // Draw progress bar
        this.progressPaint.setColor(Color.CYAN);
        this.progressPaint.setStyle(Paint.Style.FILL);
        this.progressRect.top = 0;
        this.progressRect.left = 0;
        this.progressRect.bottom = this.getHeight();
        // Example: width 400px and progress 25 give a fill from 0 to 100px. Progress 0 leaves only
        // white, and 100 fills the whole width.
        this.progressRect.right = (int) ((float) this.getWidth() * (this.progress / 100.0F));
        canvas.drawRect(this.progressRect, this.progressPaint);

        // Children are drawn after the fill, so the logo and text appear on top of it.
        super.dispatchDraw(canvas);
    }
}
