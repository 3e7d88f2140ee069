/*
 * Builds a single app-wide bottom menu: a MenuPanel sitting inside a MidPageContainer whose
 * background alpha acts as a dimming layer. show() first places the panel below its resting spot
 * with the container invisible. It then slides the panel up while an ObjectAnimator drives the
 * "bgAlpha" property through getBgAlpha/setBgAlpha, and hide() runs the reverse. Cached runnables
 * make the container visible when the slide starts and invisible when it ends. Day/night and
 * auto-image flags are also kept here, the latter updated from StateNotifier events.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.StateNotifier;
import com.tencent.mtt.miniqb.base.ui.MidPageContainer;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewAnimatorProxy;

public class BrowserMenu implements StateNotifier.StateListener{
    /**
     * Show and hide both use 256 ms, and the background fade reuses these same values, so the fade
     * and the slide finish together.
     */
    public static final int SHOW_ANIM_DURATION = 256;
    public static final int HIDE_ANIM_DURATION = 256;
    private static final String TAG = "BrowserMenu";
    /**
     * Upper end of the background alpha animation: show() animates bgAlpha from its current value
     * up to this, and hide() animates it back to 0.
     */
    private static final int BG_MAX_ALPHA = 102;
    private Context mContext;
    protected MenuPanel mContentView;
    private int mBgAlpha;


    /**
     * Stays true until the panel has been set up and added to the container once, so later show()
     * calls never add it again.
     */
    private boolean mFirst = true;
    private boolean mScreenRotated;
    private MidPageContainer mFloatViewManager;


    /**
     * Static, so it reflects the one shared menu; show() and hide() set it before their animations
     * start, not when they finish.
     */
    private static boolean sIsShowing = false;
    private boolean mDayOrNight = true;
    private boolean mAutoImage = true;

    private static BrowserMenu mInstance;
    private BrowserMenu(Context context) {
        mContext = context;
        init();
    }
    public static BrowserMenu getInstance(){
        if (mInstance == null){
            // Returns null when MidPageHolder has no activity yet, so callers must null-check; the
            // menu is built on that activity.
            Activity activity = MidPageHolder.getInstance().getActivity();
            if (activity != null) {
                mInstance = new BrowserMenu(activity);
            }
        }
        return mInstance;
    }

    private void init() {
        mContentView = new MenuPanel(mContext);
        mContentView.setFocusableInTouchMode(false);
        mContentView.setFocusable(false);

        // The container is created on the application context, while the panel uses the activity
        // passed in.
        mFloatViewManager = new MidPageContainer(mContext.getApplicationContext());
        mFloatViewManager.setBackgroundColor(Color.BLACK);

        // A tap on the container outside the menu hides the menu through the mid page toolbar,
        // when one exists.
        mFloatViewManager.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((MiniQbLauncher.midPageView!=null)&&(MiniQbLauncher.midPageView.getToolbar()!=null)){
                    MiniQbLauncher.midPageView.getToolbar().hideMenu();
                }
            }
        });

        // mBgAlpha is still 0 here, so the container starts with alpha 0.
        setBgAlpha(mBgAlpha);

        // Registers this menu for image-setting events, which are handled in onStateChanged.
        StateNotifier.getInstance().addListener("MINIQB_STATE_SHOW_IMAGE",this);
    }

    public int getBgAlpha(){
        return mBgAlpha;
    }

    public void setBgAlpha(int alpha){
        mFloatViewManager.setAlpha2(alpha);
        mBgAlpha = alpha;
    }

    public static boolean isShowing(){
        return sIsShowing;
    }

    public static void setIsShowing(boolean bIsShowing){
        sIsShowing = bIsShowing;
    }

    /**
     * Only drops the static reference, so the next getInstance() builds a fresh menu if an
     * activity is available.
     */
    public static void releaseMemory(){
        mInstance = null;
    }

    public boolean getAutoImage() {
        return mAutoImage;
    }

    public boolean getDayOrNight() {
        return mDayOrNight;
    }

    /**
     * The panel is redrawn with the new mode before the stored flag changes.
     */
    public void switchNightMode(boolean newIsDay){
        mContentView.invalidateMenu(newIsDay);
        mDayOrNight = newIsDay;
        // The framework's skinnable views read the flag and repaint in the new mode.
        QBUIAppEngine.getInstance().switchDayMode(newIsDay, MidPageHolder.getInstance().getRootLayout());
    }

    public void switchAutoImage(boolean bIsAuto) {
        mAutoImage = bIsAuto;
    }


    @Override
    public void onStateChanged(String event, Object obj) {
        if ("MINIQB_STATE_SHOW_IMAGE".equals(event)) {
            // Payloads that are not Boolean are ignored, and the auto-image flag keeps its old
            // value.
            if (obj instanceof Boolean) {
                boolean isAuto = (Boolean)obj;
                switchAutoImage(isAuto);
            }
        }
    }

    /**
     * The first call sets up the panel and adds it to the container. Later calls only reapply
     * layout params when mScreenRotated is set. Every call then moves the panel down by its
     * measured height and hides the container until the show-start runnable runs.
     */
    private void addBrowserMenuRootView() {
        if (mContentView != null) {
            if (mFirst) {
                mContentView.setup();
                FrameLayout.LayoutParams lp = updateContentViewParams(mContentView.getLayoutParams());
                mFloatViewManager.addOrUpdateView(mContentView, lp);
                mFloatViewManager.updateLayout();
                mFirst = false;
            } else if (mScreenRotated) {
                mScreenRotated = false;
                FrameLayout.LayoutParams lp = updateContentViewParams(mContentView.getLayoutParams());
                mFloatViewManager.updateView(mContentView, lp);
                mFloatViewManager.updateLayout();
            }
            setInitialTranslation(true);
            mFloatViewManager.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Measures the panel with argument 1, as updateContentViewParams does. When expanding, it
     * offsets the panel by that height so the slide starts off its resting spot. Alpha goes back
     * to 0 when expanding or when it sits at exactly 102.
     */
    private void setInitialTranslation(boolean bExpanded) {
        int target = 1;
        int realHeight = mContentView.measureHeight(target);
        if (bExpanded){
            mContentView.setTranslationY(realHeight);
        }

        if (bExpanded || (mBgAlpha == BG_MAX_ALPHA))
            setBgAlpha(0);
    }


    private FrameLayout.LayoutParams updateContentViewParams(ViewGroup.LayoutParams lp) {
        if (mContentView == null) {
            return null;
        }
        // Params of any other type are replaced by fresh MATCH_PARENT FrameLayout params, so the
        // cast below cannot fail.
        if (lp == null || !(lp instanceof FrameLayout.LayoutParams)) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }

        // Height is the panel's measured height, and gravity pins it to the bottom-right corner of
        // the container.
        lp.height = mContentView.measureHeight(1);
        ((FrameLayout.LayoutParams) lp).gravity = Gravity.BOTTOM | Gravity.RIGHT;
        return (FrameLayout.LayoutParams) lp;
    }


    public void onMenuGrayBtnPressed(String key, String data){
        // Forwards with a null Intent.
        onMenuGrayBtnPressed(key, data, null);
    }

    public void onMenuGrayBtnPressed(String key, String data, Intent intent){

    }

    //=================动画事件处理=============
    final byte RUNNABLE_TYPE_SHOW_START = 1;
    final byte RUNNABLE_TYPE_SHOW_END = 2;
    final byte RUNNABLE_TYPE_HIDE_END = 3;

    /**
     * Each runnable is built on first request and cached, so every animation reuses the same
     * instance; an unknown type yields null.
     */
    Runnable getAnimRunnable(byte type) {
        Runnable ret = null;
        switch (type) {
            case RUNNABLE_TYPE_SHOW_START:
                if (mShowStartRunnable == null) {
                    mShowStartRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mFloatViewManager.setVisibility(View.VISIBLE);
                            // The container is only raised above its siblings when the mid page
                            // reports its panel as shown.
                            if (MiniQbLauncher.midPageView!=null&&MiniQbLauncher.midPageView.isPanelShown()) { // 显示菜单时调用
                                mFloatViewManager.bringToFront();
                            }
                            mContentView.updateItemStates();
                        }
                    };
                }
                ret = mShowStartRunnable;
                break;
            case RUNNABLE_TYPE_SHOW_END:
                if (mShowEndRunnable == null) {
                    mShowEndRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mContentView.setEnabled(true);
                        }
                    };
                }
                ret = mShowEndRunnable;
                break;
            case RUNNABLE_TYPE_HIDE_END:
                if (mHideEndRunnable == null) {
                    mHideEndRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mFloatViewManager.setVisibility(View.INVISIBLE);
                        }
                    };
                }
                ret = mHideEndRunnable;
                break;
        }
        return ret;
    }
    Runnable mShowEndRunnable =  null;
    Runnable mShowStartRunnable =  null;
    Runnable mHideEndRunnable =  null;

    //=================动画事件处理=============

    public void show(){
        // The toolbar is resumed before the null check, so this happens even when there is no
        // panel to show.
        if (MiniQbLauncher.getInstance().midPageView!=null){
            MiniQbLauncher.getInstance().midPageView.resumeToolBar();
        }
        if (mContentView == null){
            return;
        }
        setIsShowing(true);
        // This must run before the animation: it sets the start offset, resets alpha to 0 and
        // hides the container.
        addBrowserMenuRootView();

        mContentView.updateItemStates();


        // 延迟设置 大view 显示
        ViewAnimatorProxy.animate(mContentView)
                .setDuration(SHOW_ANIM_DURATION)
                .setInterpolator(new DecelerateInterpolator(1))
                .withStartAction(getAnimRunnable(RUNNABLE_TYPE_SHOW_START))
                .withEndAction(getAnimRunnable(RUNNABLE_TYPE_SHOW_END));

        // 首先将菜单欲显示的位置摆好
        ViewAnimatorProxy.animate(mContentView).translationY(0).start();

        // With a single target value, ObjectAnimator reads the start value through getBgAlpha(),
        // here 0, and steps linearly to 102 via setBgAlpha().
        ObjectAnimator anim = ObjectAnimator.ofInt(this, "bgAlpha",
                BG_MAX_ALPHA);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(SHOW_ANIM_DURATION);
        anim.start();
    }

    public void hide(){
        if (mContentView == null){
            return;
        }
        // Unlike show(), the toolbar is only touched once the panel is known to exist.
        if (MiniQbLauncher.getInstance().midPageView!=null){
            MiniQbLauncher.getInstance().midPageView.pauseToolBar();
        }

        setIsShowing(false);

        ViewAnimatorProxy.animate(mContentView)
                .setDuration(HIDE_ANIM_DURATION)
                .setInterpolator(new DecelerateInterpolator(1))
                .withEndAction(getAnimRunnable(RUNNABLE_TYPE_HIDE_END));
        // 设置菜单欲显示的位置
        ViewAnimatorProxy.animate(mContentView).translationY(mContentView.getHeight()).start();

        // Fades from whatever alpha is current, so a hide during a half-finished show starts from
        // that partial value.
        ObjectAnimator anim = ObjectAnimator.ofInt(this, "bgAlpha",
                0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(HIDE_ANIM_DURATION);
        anim.start();
    }

}
