/*
 * A 48dp horizontal bar that shows one line of title text, filling the spare width, with a fixed
 * icon at its right end. The constructor sets size, background and orientation and then calls
 * buildViews to create the two children. setTitle, setClickListener, show and hide change the bar
 * after that. On each draw the bar asks the shared mid-page view whether day mode is on, and
 * unless it is, lays a half-transparent black layer over itself and its children.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.utils.ViewUtils;

public class DownloadTipsBar extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private Drawable background;
    private Context context;

    public DownloadTipsBar(Context ctx) {
        super(ctx);
        context = ctx;
        // The 48dp height comes through FrameLayout params, so the bar is meant for a FrameLayout
        // parent; LinearLayout's MATCH_PARENT is the same constant value in both classes.
        FrameLayout.LayoutParams layoutParm = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(48));
        setBackgroundDrawable(ResourceUtil
                .getDrawable("x5_midpage_download_tips_bg"));

        setLayoutParams(layoutParm);
        setOrientation(LinearLayout.HORIZONTAL);

        buildViews();
    }

    /**
     * Runs once from the constructor after context is set; each further call would append a second
     * title and icon, because children are added without clearing.
     */
    public void buildViews() {
        // set up the title view
        titleView = new TextView(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // With width MATCH_PARENT and weight 1 in a horizontal LinearLayout, the title ends up
        // with the parent width minus the icon's width and margin, so the icon is never pushed off
        // the bar.
        lparams.weight = 1;
        titleView.setLayoutParams(lparams);

        int padding = ViewUtils.dpToPx(16);

        titleView.setPadding(padding, 0, padding, 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(0xff333333);

        // The size is already converted from 14dp to pixels, so it does not follow the user's font
        // scale the way an sp size would.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtils.dpToPx(14));
        // One line with an end ellipsis keeps long titles inside the fixed 48dp height.
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        addView(titleView);

        iconView = new ImageView(context);
        LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgLP.setMargins(0, 0, ViewUtils.dpToPx(16), 0);
        imgLP.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(imgLP);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The same resource is passed for each of the three state arguments of the state drawable.
        iconView.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_download_tips_icon"), ResourceUtil.getDrawable("x5_midpage_download_tips_icon"), ResourceUtil.getDrawable("x5_midpage_download_tips_icon")));
        addView(iconView);
    }

    /**
     * A null listener also turns off clickability and focus, so the bar stops taking taps and
     * focus instead of keeping a stale clickable state.
     */
    public void setClickListener(final View.OnClickListener listener) {
        if (listener != null) {
            setClickable(true);
            setFocusable(true);
        } else {
            setClickable(false);
            setFocusable(false);
        }
        setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void hide() {
        // Visibility is written only when it actually changes.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * The children are drawn first and the overlay after, so the dimming covers the background,
     * the text and the icon. If no mid-page view exists the overlay is drawn.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (MidPageHolder.getInstance().getMidPageView() != null && MidPageHolder.getInstance().getMidPageView().isDayMode()) {
            // day mode: no dimming overlay
        } else {
            // The overlay is created on first use and then reused; its bounds are reset on every
            // draw because the bar's size can change between frames.
            if (background == null) {
                background = new ColorDrawable(0x80000000);
            }

            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
    }
}
