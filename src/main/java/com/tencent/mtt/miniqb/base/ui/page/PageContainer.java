/*
 * Vertical layout with a fixed-height toolbar above a frame that stacks page views, driven by
 * SettingsDialog. showPage adds a page view on top, sets its host and the toolbar title, and can
 * slide the page in from the right while the page below shifts a quarter-screen left. switchPage
 * slides the top page out to the right, or removes it at once, and puts the next page's title on
 * the toolbar. The animating flag is true from the start of a slide until its end callback, and
 * isSliding exposes it so the dialog ignores close requests meanwhile.
 */
package com.tencent.mtt.miniqb.base.ui.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.property.ViewAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

/**
 * 标题栏加页面内容区域的容器，负责页面切换动画
 */

public class PageContainer extends QBLinearLayout {

    private static final int toolbarHeight = ViewUtils.dpToPx(48);

    private Drawable nightMask;

    /**
     * Measured once in the constructor and never updated afterwards. Every slide distance is
     * derived from it.
     */
    private int screenWidth;

    /**
     * Set to true right after the main page's animator starts and cleared in that animator's end
     * action. The preview's animator never touches it.
     */
    private boolean animating;

    /**
     * Main-looper handler. It starts slide-ins after a view has been added, and it defers removing
     * a view after a slide-out.
     */
    private Handler handler;

    private QBFrameLayout contentView;
    private PageToolbar toolbar;
    
    private BaseDialog host;

    private int nightModeState; // -1:未判断 0:绘制遮罩 1:不绘制遮罩

    public PageContainer(Context context, BaseDialog host) {
        super(context);
        this.host = host;
        handler = new Handler(Looper.getMainLooper());
        screenWidth = DeviceUtils.getScreenWidth(context);
        nightModeState = -1;
        nightMask = new ColorDrawable(
                ResourceUtil.getColor("miniqb_function_page_nightmode_mask"));
        animating = false;
        buildLayout();
    }
    
    private void buildLayout() {
        // The toolbar keeps a fixed 48dp height. The content frame gets weight 1, so it takes all
        // the remaining height.
        setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= 14) {
            setFitsSystemWindows(true);
        }
        
        toolbar = new PageToolbar(getContext(), host);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeight);
        addView(toolbar, param);
        
        contentView = new QBFrameLayout(getContext());
        param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        addView(contentView, param);
    }

    /**
     * Pages must be View instances, because each page is cast and added directly. If the page's
     * view already has a parent, nothing happens: its title, host and position are left untouched.
     */
    void showPage(final Page page, final Page preview, boolean animation) {
        if (page != null) {
            View view = (View) page;
            if (view.getParent() == null) {
                toolbar.setTitle(page.getTitle());
                page.setHost(host);
                // The view is parked at x = screenWidth before it is added. The slide to 0 is
                // posted, so it starts on a later main-loop turn, after the add has taken effect.
                if (animation) {
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            animatePage(false, page, preview);
                        }
                    });
                    view.setTranslationX(screenWidth);
                }
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                contentView.addView(view, param);
            }
        }
    }

    boolean isSliding() {
        return animating;
    }

    /**
     * With animation, the leaving page slides right and is removed from the frame when its slide
     * ends, while toPage slides back to 0 from its shifted offset. Without animation, the leaving
     * page is removed at once, but only if the content frame is its parent. In both cases the
     * title changes immediately.
     */
    public void switchPage(final Page fromPage, final Page toPage, boolean animation) {
        if (fromPage != null) {
            if (animation) {
                animatePage(true, fromPage, toPage);
            } else {
                View view = (View) fromPage;
                ViewParent parent = view.getParent();
                if (parent != null && contentView == parent) {
                    contentView.removeView(view);
                }
            }
        }
        if (toPage != null) {
            toolbar.setTitle(toPage.getTitle());
        }
    }
    
    private void animatePage(final boolean closing, Page page, Page preview) {
        if (page != null) {
            final View view = (View) page;
            int pageTargetX = 0;
            int previewTargetX = 0;
            // closing true means the page is leaving: it moves to +screenWidth and the page below
            // returns to 0. Otherwise the entering page moves to 0 and the page below shifts to
            // -screenWidth/4, e.g. -270px on a 1080px screen.
            if (closing) {
                pageTargetX = screenWidth;
            } else {
                previewTargetX = -screenWidth / 4;
            }
            ViewAnimator anim = ViewAnimator.getAnimator(view);
            anim.duration(300L);
            anim.withLayer();
            anim.interpolator(new AccelerateDecelerateInterpolator());
            // Only the main page's animator gets this end action, so the preview's slide never
            // clears animating. Both animators use the same 300ms duration and interpolator.
            anim.withEndAction(new Runnable() {
                
                @Override
                public void run() {
                    animating = false;
                    if (closing) {
                        // Removal is posted instead of being done inside the end callback. It
                        // re-checks that the view still belongs to the content frame, so a view
                        // that was moved elsewhere is left alone.
                        handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                ViewParent parent = view.getParent();
                                if (parent != null && contentView == parent) {
                                    contentView.removeView(view);
                                }
                            }
                        });
                    }
                }
            });
            anim.translationX(pageTargetX);
            anim.start();
            animating = true;
            if (preview != null) {
                anim = ViewAnimator.getAnimator((View) preview);
                anim.duration(300L);
                anim.withLayer();
                anim.interpolator(new AccelerateDecelerateInterpolator());
                anim.translationX(previewTargetX);
                anim.start();
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The mask is drawn after the children, so it covers both the toolbar and the pages.
        super.dispatchDraw(canvas);
        boolean midPageReady = false;
        // MidPageHolder is queried only on the first draw, and its answer is cached. For example,
        // if it reports not ready on the first draw, the state becomes 0 and the mask is drawn on
        // every later frame, even if the holder becomes ready afterwards.
        if (nightModeState == -1) {
            midPageReady = MidPageHolder.getInstance().isMidPageReady();
            nightModeState = midPageReady ? 1 : 0;
        } else {
            midPageReady = nightModeState == 1;
        }
        if (!midPageReady) {
            nightMask.setBounds(0, 0, getWidth(), getHeight());
            nightMask.draw(canvas);
        }
    }

}
