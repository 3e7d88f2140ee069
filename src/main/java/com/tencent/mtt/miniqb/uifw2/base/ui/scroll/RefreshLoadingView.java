/*
 * Shows the status line of a refreshing list: in state 1 it hides its text and icon and draws
 * three animated RefreshBalls across its middle, and in other states it shows a message, an icon
 * or nothing. The balls run only while the view is attached, and they repaint it by calling
 * postInvalidate on this view through RefreshCallback. State 5 also asks the RetryListener to
 * retry after two seconds.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.util.DrawableFactory;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.DrawableTextView;

public class RefreshLoadingView extends DrawableTextView implements RefreshCallback {
    RetryListener callback;
    /**
     * True between showLoading and stopLoading; while set, onDraw draws the balls instead of the
     * text and icon.
     */
    private boolean loading;
    /**
     * Lets showLoading defer starting the balls to onAttachedToWindow when it is called while
     * detached.
     */
    private boolean attached = false;
    private RefreshBall[] balls = new RefreshBall[3];
    public int state = 0;
    private int loadingTextRes = ResourceUtil.getColor("uifw_theme_refresh_ball_loading");
    public Drawable successIcon = null;
    public Drawable errorIcon = null;
    public int textSize = DimenUtils.DimenRes.textMargin;
    private int pendingState = 0;

    public interface RetryListener {
        void onRetry();
    }

    public RefreshLoadingView(Context context, boolean asyncBitmap) {
        super(context, asyncBitmap);
        init();
    }

    private void init() {
        for (int i = 0; i < 3; i++) {
            this.balls[i] = new RefreshBall(this, i);
        }
        setFocusable(true);
        updateTheme(0);
        setOrientation(0);
        setLayoutGravity(17);
        setImageLayoutSize(-2, -2);
        setTextLayoutSize(-2, -2);
        setTextSizeValue((float) DimenUtils.dpToPx(12.0f));
        setTextMargins(this.textSize, 0, 0, 0);
        // -1 is MATCH_PARENT, so the view fills its parent's width at loadingHeight.
        setLayoutParams(new ViewGroup.LayoutParams(-1, DimenUtils.DimenRes.loadingHeight));
        setFocusable(true);
    }

    /**
     * Reloads the theme colour and applies it to the balls, the success icon and the text;
     * setColor also resets each ball's offset, alpha and scale.
     */
    public void updateTheme(int skinType) {
        this.loadingTextRes = ResourceUtil.getColor("uifw_theme_refresh_ball_loading");
        this.pendingState = 0;
        for (int i = 0; i < 3; i++) {
            this.balls[i].setColor(this.loadingTextRes);
        }
        this.successIcon = DrawableFactory.create(ResourceUtil.getBitmap("uifw_recycler_refresh_suc"), this.loadingTextRes);
        setTextColor(this.loadingTextRes);
    }

    /**
     * States not listed only change the state field and leave the display as it was.
     */
    public void setState(int state, int lastUpdateTime) {
        this.state = state;
        if (this.state == 1) {
            showLoading();
        } else if (this.state == 2) {
            stopLoading();
            setText("");
            setDrawable((Drawable) null);
        } else if (this.state == 3) {
            stopLoading();
            setText(ResourceUtil.getString("uifw_recycler_list_item_loading_error"));
            setDrawable(this.errorIcon);
        } else if (this.state == 4) {
            stopLoading();
            setText(ResourceUtil.getString("uifw_recycler_list_item_loading_retry"));
            setDrawable(this.errorIcon);
        } else if (this.state == 9) {
            stopLoading();
            setText(ResourceUtil.getString("uifw_recycler_list_item_loading_error_networkdisconnected"));
            setDrawable((Drawable) null);
        } else if (this.state == 10) {
            stopLoading();
            setText(ResourceUtil.getString("uifw_recycler_list_item_loading_error_networkerror"));
            setDrawable((Drawable) null);
        } else if (this.state == 5) {
            stopLoading();
            setText(ResourceUtil.getString("uifw_recycler_list_item_loading_error"));
            setDrawable(this.errorIcon);
            // The retry runs two seconds later even if another state is set meanwhile, as nothing
            // here removes the posted runnable; it does nothing while callback is null.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RefreshLoadingView.this.callback != null) {
                        RefreshLoadingView.this.callback.onRetry();
                    }
                }
            }, 2000L);
        } else if (this.state == 6) {
            stopLoading();
            setText(ResourceUtil.getString("uifw_recycler_list_item_loading_clickbackwards"));
            setDrawable((Drawable) null);
        } else if (this.state == 7) {
            stopLoading();
            setText("");
            setDrawable((Drawable) null);
        } else if (this.state == 8) {
            stopLoading();
            setDrawable((Drawable) null);
            setText("");
        } else if (this.state == 0) {
            stopLoading();
            setDrawable((Drawable) null);
            setText("");
        }
    }

    public void setCallback(RetryListener callback) {
        this.callback = callback;
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        updateTheme(this.pendingState);
    }

    public void showLoading() {
        // 4 is INVISIBLE, which keeps the space of the text and image while they are hidden.
        setTextVisibility(4);
        setImageVisibility(4);
        // Calling again while loading does not restart the balls, so their timing carries on.
        if (!this.loading) {
            if (this.attached) {
                for (int i = 0; i < 3; i++) {
                    this.balls[i].start();
                }
                invalidate();
            }
            this.loading = true;
        }
    }

    /**
     * The balls keep their start time, but onDraw stops drawing them, and since draw is what
     * reposts invalidates, their animation stops too.
     */
    public void stopLoading() {
        setTextVisibility(0);
        setImageVisibility(0);
        if (this.loading) {
            this.loading = false;
        }
    }

    /**
     * Starts the balls if loading began while the view was detached.
     */
    @Override
    protected void onAttachedToWindow() {
        this.attached = true;
        if (this.loading) {
            for (int i = 0; i < 3; i++) {
                this.balls[i].start();
            }
        }
        super.onAttachedToWindow();
    }

    /**
     * stop resets each ball and ends its invalidate loop.
     */
    @Override
    protected void onDetachedFromWindow() {
        this.attached = false;
        for (int i = 0; i < 3; i++) {
            this.balls[i].stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.loading) {
            // Offsets the row so it is centred: for a 300 px view with a 6 px radius and 20 px
            // margin, w is 248, x is 124 and the centres fall at 130, 150 and 170.
            int w = getWidth() - ((RefreshBall.ballRadius * 2) + (ScrollHelper.ICON_MARGIN * 2));
            int x = w / 2;
            for (int i = 0; i < this.balls.length; i++) {
                // forceY pins every ball to mid-height, so the pull offset of 0 passed here is not
                // used.
                this.balls[i].draw(canvas, 0, getHeight() / 2, x);
            }
            return;
        }
        super.onDraw(canvas);
    }
}
