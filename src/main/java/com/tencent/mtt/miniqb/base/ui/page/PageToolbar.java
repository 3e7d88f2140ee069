/*
 * Title bar for the page stack: a back button on the left, a single centered title, a white
 * background and a one-pixel divider along the bottom edge. The back button routes to the host
 * dialog's closePage, and PageContainer changes the title through setTitle.
 */
package com.tencent.mtt.miniqb.base.ui.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.ui.ripple.RippleBackground;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/**
 * 页面标题栏
 */

public class PageToolbar extends QBFrameLayout implements View.OnClickListener {
    
    private static final int iconPadding = ViewUtils.dpToPx(24);
    private static final int titleColor = Color.parseColor("#ff242424");
    private static final int backgroundColor = Color.parseColor("#ffffff");
    private static final int titleTextSize = ViewUtils.dpToPx(18);
    private static final int dividerColor = Color.parseColor("#ffe5e5e5");
    
    private EllipsizeTextView titleView;
    private ImageView backButton;
    private BaseDialog host;
    private Paint dividerPaint;

    public PageToolbar(Context context, BaseDialog host) {
        super(context);
        this.host = host;
        dividerPaint = new Paint();
        getTitle();
    }
    
    /**
     * Builds the child views rather than returning a title. It is called once from the
     * constructor, after host has been stored, so clicks can reach the host.
     */
    private void getTitle() {
        backButton = new ImageView(getContext());
        backButton.setImageDrawable(ViewUtils.createStateDrawable(
                "x5_midpage_update_qb_back_normal", 
                "x5_midpage_update_qb_back_pressed", 
                "x5_midpage_update_qb_back_pressed"));
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // The right padding is 2.5 times the left, which widens the tap area to the right. With
        // iconPadding at 72px (24dp at 3x density), the paddings are 72 on the left and 180 on the
        // right.
        backButton.setPadding(iconPadding, 0, (int) (iconPadding * 2.5), 0);
        RippleBackground bg = new RippleBackground(
                ResourceUtil.getColor("x5_midpage_toolbar_item_ripple_bg"));
        bg.attachToView(backButton, false);
        backButton.setOnClickListener(this);
        addView(backButton, param);
        
        titleView = new EllipsizeTextView(getContext());
        titleView.setTextColor(titleColor);
        titleView.setTextSize(titleTextSize);
        param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centered in the whole bar, regardless of the back button's width.
        param.gravity = Gravity.CENTER;
        addView(titleView, param);
        
        setBackgroundColor(backgroundColor);
    }
    
    protected void setTitle(String title) {
        titleView.setText(title);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line is drawn after the children, so it sits on top of them. Using y = height - 1
        // keeps the 1px stroke inside the last pixel row, for example row 143 on a 144px bar.
        super.dispatchDraw(canvas);
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(dividerColor);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        canvas.drawLine(0, height - 1, width, height - 1, dividerPaint);
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener. The false argument is passed straight
        // through to the host's closePage.
        if (view == backButton) {
            host.closePage(false);
        }
    }

}
