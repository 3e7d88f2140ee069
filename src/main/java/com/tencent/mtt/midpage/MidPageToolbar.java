/*
 * Title bar for the mid page: a strip with a close button on the left, an optional centered title
 * and a share button on the right. The constructor builds every child view once, and setTitle and
 * setShareVisible adjust them afterwards. While the launcher's mid page view reports its content
 * as not visible, dispatchDraw paints a half-transparent black overlay across the whole bar after
 * its children are drawn.
 */
package com.tencent.mtt.midpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/**
 * <p>
 * Description 中间页标题栏
 * <p>
 */
public class MidPageToolbar extends FrameLayout {
    //分享按钮
    private ImageView shareButton;

    //页面标签
    private TextView titleView;

    //关闭按钮
    private ImageView closeButton;

    public MidPageToolbar(Context context, String titleString, String titleHintString, boolean transparentTitle) {
        super(context);
        buildLayout(titleHintString, transparentTitle);
    }

    private void buildLayout(String titleHint, boolean transparentTitle) {
        FrameLayout titleLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams pageIconParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimenPixelSize("x5_midpage_toolbar_height"));
        pageIconParam.gravity = Gravity.CENTER;

        //如果设置标题栏透明，那么部分功能不显示

        if (!transparentTitle) {
            // Only an opaque bar gets a white background; a transparent one shows whatever lies
            // beneath.
            titleLayout.setBackgroundColor(Color.WHITE);
        }

        addView(titleLayout, pageIconParam);

        this.closeButton = new ImageView(getContext());
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MiniQbLauncher.getInstance().closeMidPage(true);
            }
        });
        closeButton.setScaleType(ScaleType.CENTER);
        closeButton.setImageDrawable(ViewUtils.createStateDrawable(
                "x5_simpleqb_close_normal", "x5_simpleqb_close_press",
                "x5_simpleqb_close_press"));

        LayoutParams lParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        lParams.gravity = Gravity.LEFT;
        // 16 dp left inset; the share button mirrors it with a 16 dp right inset.
        lParams.setMargins(ViewUtils.dpToPx(16.0F), 0, 0, 0);
        closeButton.setLayoutParams(lParams);
        titleLayout.addView(closeButton);

        // In transparent mode no label is created, so titleView stays null and setTitle has no
        // effect.
        if (!transparentTitle) {
            //title label
            titleView = new TextView(getContext());
            // The label is 200 dp wide and centered; longer titles are cut with an ellipsis at the
            // end instead of running under the buttons.
            LayoutParams titleViewParams = new LayoutParams(ViewUtils.dpToPx(200.0F), ViewGroup.LayoutParams.MATCH_PARENT);
            titleViewParams.gravity = Gravity.CENTER;
            titleView.setLayoutParams(titleViewParams);
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            // The initial text comes from the hint only when it is non-empty.
            if (!TextUtils.isEmpty(titleHint)) {
                titleView.setText(titleHint);
            }
            // The size is passed in pixels after converting 18 dp, so it follows screen density
            // but not the user's font scale.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(18.0F));
            titleView.setTextColor(0xFF393A3F);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleLayout.addView(titleView);
        }

        shareButton = new ImageView(getContext());
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is reported and sharing runs only while the launcher holds a mid page
                // view; otherwise the click does nothing.
                if (MiniQbLauncher.midPageView != null) {
                    StatReporter.getInstance().reportEvent("BDAD01");
                    MiniQbLauncher.midPageView.share();
                }
            }
        });
        shareButton.setScaleType(ScaleType.CENTER);
        shareButton.setImageDrawable(ViewUtils.createStateDrawable("x5_midpage_address_share", "x5_midpage_address_share_press",
                "x5_midpage_address_share_press"));

        LayoutParams streamingMediaBtnParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        streamingMediaBtnParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        streamingMediaBtnParams.setMargins(0, 0, ViewUtils.dpToPx(16.0F), 0);
        shareButton.setLayoutParams(streamingMediaBtnParams);
        titleLayout.addView(shareButton);
    }

    /**
     * Created on the first overlay draw and reused afterwards.
     */
    private Drawable backgroundDrawable;

    /**
     * ARGB value: black at alpha 128, roughly half opacity.
     */
    private int backgroundColor = 0x80000000;

    public void setTitle(String title) {
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    /**
     * Passing true hides the button with GONE, which also frees its space; false shows it.
     */
    public void setShareVisible(boolean notShowShareBtn) {
        if (notShowShareBtn) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the overlay covers them too.
        super.dispatchDraw(canvas);
        if (MiniQbLauncher.midPageView != null && !MiniQbLauncher.midPageView.isContentVisible()) {
            if (backgroundDrawable == null) {
                backgroundDrawable = new ColorDrawable(backgroundColor);
            }
            // Bounds are reset on every draw, so the overlay tracks the bar's current size.
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }
    }

}
