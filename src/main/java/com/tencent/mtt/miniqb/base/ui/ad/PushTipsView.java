/*
 * A floating view pinned to the bottom of the mid page that shows one of two push bubbles: an
 * image banner backed by an AdWebView (message 200 with a URL) or a small upgrade tip with icon,
 * text and button (message 201). sendPushMessage routes to showImageBubble or showTipsBubble,
 * which set pushType, rebuild bubbleContainer's children and fade in through showWithAnimation;
 * the close button runs hideWithAnimation, and hideNow resets pushType, shown and visibleReady.
 * For the image banner it listens on StateNotifier for scroll start and stop, posting to a
 * main-looper Handler that slides the view down while the page scrolls and back up afterwards. The
 * flags shown, visibleReady, animating and animationDirection gate these slides. loadBubbleUrl
 * must create webBubble before an image bubble can attach it.
 */
package com.tencent.mtt.miniqb.base.ui.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.ScreenUtil;
import com.tencent.mtt.miniqb.base.HostFilter;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.StateNotifier;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.ScrollStateNotifier;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.logging.Logger;
import android.view.animation.DecelerateInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.property.ViewAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;

public class PushTipsView extends QBFrameLayout implements StateNotifier.StateListener{
    /**
     * Handler codes for the slide animations; the handler's switch uses the same literals 3 and 4.
     */
    private static final int MSG_SCROLL_START = 3;    //滑动开始
    private static final int MSG_SCROLL_STOP = 4;     //滑动停止
    /**
     * pushType values; TYPE_NONE is restored by hideNow.
     */
    static final int TYPE_NONE = 0;
    static final int TYPE_BUBBLE_IMAGE = 1;
    static final int TYPE_BUBBLE_SMALL = 2;
    /**
     * animationDirection values; -1 means no slide is running.
     */
    private static final int DOWN = 0;
    private static final int UP = 1;

    /**
     * Overwritten during construction by applySkin (constructor, initBubble, resetLayout,
     * applySkin), so 36dp does not last.
     */
    private int buttonSize = ViewUtils.dpToPx(36.0F);
    /**
     * 70dp + 12dp, set in getResourceName; used as the height returned by getView.
     */
    private int topShowHeight = 0;
    /**
     * Height passed to getResourceName and fed back through resetLayout; 0 at construction.
     */
    private int windowHeight;
    int pushType = 0;
    private SkinImageView closeView;
    FrameLayout bubbleContainer = null;
    public QBTextButton upgradeButton;
    public ImageView iconView;
    public TextView messageView;
    AdWebView webBubble = null;
    FrameLayout backgroundLayer = null;
    Handler uiHandler;
    /**
     * Set after a hide animation, which leaves the view shifted down by its height; the next
     * fade-in resets translationY when this is set.
     */
    private boolean hiddenByUser = false;
    /**
     * Set when a fade-in starts from hidden; while set, showImageBubble delays its rebuild and
     * showWithAnimation fades only the background layer.
     */
    private boolean shown = false;
    /**
     * True only after a fade-in's end action; animateSlide does nothing until then.
     */
    private boolean visibleReady = false;
    private boolean animating = false;
    private int animationDirection = -1;
    private int messageType;
    /**
     * The running slide, kept so a slide in the opposite direction can cancel it.
     */
    ViewAnimator currentAnimator = null;

    public PushTipsView(Context context){
        super(context);
        // Bound to the main looper so state callbacks that post here touch the view on the UI
        // thread. Code 1 hides with animation if visible; code 2 hides at once unless already
        // invisible.
        this.uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        hideIfVisible();
                        break;
                    case 2:
                        if(PushTipsView.this.getVisibility() != View.INVISIBLE) {
                            hideNow();
                        }
                        break;
                    case 3:
                        animateSlide(true);
                        break;
                    case 4:
                        animateSlide(false);
                }

            }
        };

        this.lockTouch();
        // Builds bubbleContainer and the close row; setupImageBubble reads bubbleContainer's
        // layout params without a null check, so this must run before any message.
        this.initBubble();
        // Each of these three states is handled in onStateChanged.
        StateNotifier notifier = StateNotifier.getInstance();
        notifier.addListener("MINIQB_STATE_SHOW_IMAGE", this);
        notifier.addListener("MINIQB_STATE_WEBVIEW_SCROLL_START", this);
        notifier.addListener("MINIQB_STATE_WEBVIEW_SCROLL_STOP", this);
    }

    /**
     * Stores the height, sets topShowHeight to 70dp + 12dp (164 px at density 2), then getTitle
     * attaches or updates the float view with that height.
     */
    private void getResourceName(int height_dpi)
    {
        this.windowHeight = height_dpi;
        int height = ViewUtils.dpToPx(70.0F) ;
        int margin = ViewUtils.dpToPx(12.0F);
        int tips_padding = height + margin;
        this.topShowHeight = tips_padding;
        Logger.logWithLevel(20001, "[setUiStyle] window height: 94: topShowHeight: 12");
        getTitle();
    }

    /**
     * Adds a buttonSize square layer right-aligned and vertically centred (gravity 21 = RIGHT |
     * CENTER_VERTICAL) holding the centred close image. A click reports a stat chosen by pushType
     * and hides with animation. The image is dimmed to 0.4 when the mid page isn't ready, the same
     * rule refreshTheme applies.
     */
    private void addCloseButton(ViewGroup container) {
        FrameLayout closeLayer = new FrameLayout(this.getContext());
        LayoutParams layoutParams = new FrameLayout.LayoutParams(this.buttonSize, this.buttonSize);
        layoutParams.gravity = 21;
        layoutParams.rightMargin = ViewUtils.dpToPx(8.0F);
        closeLayer.setLayoutParams(layoutParams);
        container.addView(closeLayer);
        this.closeView = new SkinImageView(this.getContext());
        LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        imgLayoutParams.gravity = 17;
        this.closeView.setLayoutParams(imgLayoutParams);
        this.closeView.setImageDrawable(ViewUtils.createStateDrawable("theme_pushtips_btn_close_normal", "theme_pushtips_btn_close_press", "theme_pushtips_btn_close_normal"));
        this.closeView.setSkinAutoEnabled(true);
        closeLayer.addView(this.closeView);
        closeLayer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(pushType == TYPE_BUBBLE_IMAGE) {
                    StatReporter.getInstance().reportEvent("AWTQB102");
                } else if(pushType == TYPE_BUBBLE_SMALL) {
                    StatReporter.getInstance().reportEvent("AWTQB138");
                }

                hideWithAnimation();
            }
        });
        if(!MidPageHolder.getInstance().isMidPageReady() && closeView != null) {
            this.closeView.setAlpha(0.4F);
        }
    }

    /**
     * Moves the web view's view into container at index 0, below children added later such as
     * backgroundLayer. It is first removed from its old parent because a View can have only one
     * parent.
     */
    private void attachView(ViewGroup container, MiniQbWebView webView) {
        if(webView != null) {
            View v = webView.getView();
            if(v != null && v.getParent() != this) {
                if(v.getParent() instanceof ViewGroup) {
                    ViewGroup p = (ViewGroup)v.getParent();
                    p.removeView(v);
                }

                container.addView(v, 0);
            }
        }
    }

    /**
     * Runs only when shown, after the fade-in, while no show or hide is animating, and not when a
     * slide in the same direction is already running. Down moves the view off by its measured
     * height, up returns it to 0. Example: a scroll start during an upward slide cancels that
     * slide and starts downward; the end action clears the direction and animator.
     */
    private void animateSlide(boolean down) {
        if(this.shown && this.visibleReady && !this.animating && (!down || this.animationDirection != DOWN) && (down || this.animationDirection != UP)) {
            final ViewAnimator animator = ViewAnimator.getAnimator(this).duration(300L).interpolator(new AccelerateDecelerateInterpolator());
            int h = this.getMeasuredHeight();
            if((down && this.animationDirection == UP || !down && this.animationDirection == DOWN) && this.currentAnimator != null) {
                this.currentAnimator.cancel();
            }

            this.animationDirection = down?DOWN:UP;
            if(down) {
                animator.translationY((float)h);
            } else {
                animator.translationY(0.0F);
            }

            animator.withEndAction(new Runnable() {
                public void run() {
                    PushTipsView.this.animationDirection = -1;
                    PushTipsView.this.currentAnimator = null;
                }
            }).start();
            this.currentAnimator = animator;
        }
    }

    /**
     * Message 200 shows the image banner for the URL in args. Message 201 shows the tip, but is
     * ignored with true while an image banner is active. A wrong args type throws
     * ClassCastException, caught to return false; other types return true with no action.
     */
    private boolean onPushMessage(int type, Object args, byte[] customObj) {
        boolean ret = true;
        this.messageType = type;

        try {
            if(type == 200) {
                String url = (String)args;
                this.showImageBubble(url);
            } else if(type == 201) {
                if(this.pushType == TYPE_BUBBLE_IMAGE) {
                    return true;
                }

                String msg = (String)args;
                this.showTipsBubble(msg);
                HostFilter.tipShown = true;
                StatReporter.getInstance().reportEvent("AWTQB136");
            }
        } catch (Exception e) {
            ret = false;
        }

        return ret;

    }

    private void detachView(ViewGroup container, MiniQbWebView webView) {
        if(webView != null && webView.getView() != null && webView.getView().getParent() == container) {
            container.removeView(webView.getView());
        }

    }

    /**
     * Scroll notifications are switched off until the fade-in's end action enables them again, and
     * visibleReady is cleared at once so no slide runs meanwhile. When a bubble is already shown,
     * the rebuild and fade wait 2000 ms.
     */
    private void showImageBubble(final String bubbleUrl) {
        this.pushType = TYPE_BUBBLE_IMAGE;
        this.visibleReady = false;
        ScrollStateNotifier.getInstance().setEnabled(false); //更新滑动状态
        if(this.shown) {
            this.postDelayed(new Runnable() {
                public void run() {
                    PushTipsView.this.setupImageBubble(bubbleUrl);
                    PushTipsView.this.setVisibility(View.VISIBLE);
                    PushTipsView.this.showWithAnimation();
                }
            }, 2000L);
        } else {
            this.setupImageBubble(bubbleUrl);
            this.setVisibility(View.VISIBLE);
            this.showWithAnimation();
        }
    }

    /**
     * Removes every child, including any existing bubbleContainer, picks the background by
     * mid-page state and recomputes buttonSize with integer division. Example at density 2: 188 *
     * 11 / 100 = 20, times 2 is 40, plus 16 gives 56 px. It always returns true.
     */
    private boolean applySkin(int width) {
        this.getResourceName(width);
        this.clearViews();
        if(MidPageHolder.getInstance().isMidPageReady()) {
            this.setBackgroundDrawable(ResourceUtil.getDrawable("theme_pushtips_bkg"));
        } else {
            this.setBackgroundDrawable(ResourceUtil.getDrawable("theme_pushtips_bkg_nightmode"));
        }

        this.buttonSize = ViewUtils.dpToPx(94.0F) * 11 / 100 * 2 + ViewUtils.dpToPx(8.0F);
        return true;
    }

    private void showTipsBubble(String textMsg) {
        this.pushType = TYPE_BUBBLE_SMALL;
        this.setupTipsBubble(textMsg);
        this.setVisibility(View.VISIBLE);
        this.showWithAnimation();
    }

    /**
     * Widens the container to match its parent and puts the web view under a fully opaque
     * background layer. showWithAnimation fades that layer over 2 s when a bubble was already
     * shown, otherwise clears it at once.
     */
    private void setupImageBubble(String bubbleUrl) {
        this.resetBubbleWidth();
        if(this.pushType == TYPE_BUBBLE_IMAGE) {
            this.bubbleContainer.getLayoutParams().width = -1;
            this.attachView(this.bubbleContainer, this.webBubble);
            this.backgroundLayer = new FrameLayout(this.getContext());
            LayoutParams background = new FrameLayout.LayoutParams(-1, -1);
            if(MidPageHolder.getInstance().isMidPageReady()) {
                this.backgroundLayer.setBackgroundDrawable(ResourceUtil.getDrawable("theme_pushtips_bkg"));
            } else {
                this.backgroundLayer.setBackgroundDrawable(ResourceUtil.getDrawable("theme_pushtips_bkg_nightmode"));
            }

            this.backgroundLayer.setAlpha(1.0F);
            this.bubbleContainer.addView(this.backgroundLayer, background);
        }

    }

    /**
     * Builds a horizontal, vertically centred row: a 38dp icon, a text view with weight 1 taking
     * the leftover width, and a 56x28dp button. Colours and alphas follow mid-page readiness as in
     * refreshTheme. The shown text is fixed here.
     */
    private void setupTipsBubble(String msg) {
        this.resetBubbleWidth();
        if(this.pushType == TYPE_BUBBLE_SMALL) {
            LinearLayout linearLayout = new LinearLayout(this.getContext());
            linearLayout.setGravity(16);
            linearLayout.setOrientation(0);
            this.iconView = new ImageView(this.getContext());
            this.iconView.setImageDrawable(ResourceUtil.getDrawable("inner_tips_icon"));
            if(!MidPageHolder.getInstance().isMidPageReady()) {
                this.iconView.setAlpha(0.55F);
            } else {
                this.iconView.setAlpha(1.0F);
            }

            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(ViewUtils.dpToPx(38.0F), ViewUtils.dpToPx(38.0F));
            iconLp.setMargins(ViewUtils.dpToPx(16.0F), 0, 0, 0);
            linearLayout.addView(this.iconView, iconLp);
            this.messageView = new TextView(this.getContext());
            this.messageView.setText("升级QQ浏览器，边看文章边聊天。");
            this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            if(MidPageHolder.getInstance().isMidPageReady()) {
                this.messageView.setTextColor(-14408668);
            } else {
                this.messageView.setTextColor(-9933452);
            }

            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(-2, -2, 1.0F);
            textLp.setMargins(ViewUtils.dpToPx(8.0F), 0, ViewUtils.dpToPx(16.0F), 0);
            linearLayout.addView(this.messageView, textLp);
            this.upgradeButton = new QBTextButton(this.getContext(), 7);
            this.upgradeButton.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dpToPx(56.0F), ViewUtils.dpToPx(28.0F)));
            // Unit 0 is pixels, so the dpToPx result is used as is.
            this.upgradeButton.setTextSize(0, ViewUtils.dpToPx(14.0F));
            if(MidPageHolder.getInstance().isMidPageReady()) {
                this.upgradeButton.setAlpha(1.0F);
            } else {
                this.upgradeButton.setAlpha(0.4F);
            }

            this.upgradeButton.setText("升级");
            this.upgradeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Bundle extra = new Bundle();
                    // Position id is the web manager's page type, or -1 when there is no web
                    // manager.
                    extra.putString("param_key_positionid", Integer.toString(MiniQbLauncher.getInstance().getWebManager() != null ? MiniQbLauncher.getInstance().getWebManager().getPageType() : -1));
                    extra.putString("param_key_featureid", "MiniQB");
                    extra.putString("param_key_functionid", "0108");
                    DownloadManager.getInstance().showUpdateDialog(PushTipsView.this.getContext(), "上网提速60％！", "升级最新版QQ浏览器，零流量安装。", "极速安装", ResourceUtil.getDrawable("x5_midpage_update_dlg_banner"), false, false, "AATQB60", "AATQB61", null, extra, MiniQbLauncher.midPageView.getUpdateListener(), null, true, null);
                    StatReporter.getInstance().reportEvent("AWTQB137");
                }
            });
            linearLayout.addView(this.upgradeButton);
            LayoutParams lp = new FrameLayout.LayoutParams(-1, -1, 16);
            this.bubbleContainer.addView(linearLayout, lp);
        }

    }

    /**
     * resetLayout must come first: it removes all children and sets buttonSize, which the width
     * uses. Example at density 3 on a 1080 px screen: buttonSize is 86, 16dp is 48, so the bubble
     * is 1080 - 86 - 48 = 946 px wide.
     */
    private void initBubble() {
        this.resetLayout();
        this.bubbleContainer = new FrameLayout(this.getContext());
        int bubbleWidth = ScreenUtil.getScreenWidth(this.getContext()) - this.buttonSize - ViewUtils.dpToPx(16.0F);
        LayoutParams bubbleContainerLp = new FrameLayout.LayoutParams(bubbleWidth, -1);
        bubbleContainerLp.topMargin = ViewUtils.dpToPx(11.0F);
        this.addView(this.bubbleContainer, bubbleContainerLp);
        this.initCloseLayout();
    }

    /**
     * A full-width row buttonSize high with an 8dp top margin, holding the close button.
     */
    private void initCloseLayout() {
        FrameLayout closeLayout = new FrameLayout(this.getContext());
        LayoutParams closeLayoutLp = new FrameLayout.LayoutParams(-1, this.buttonSize);
        closeLayoutLp.topMargin = ViewUtils.dpToPx(8.0F);
        closeLayoutLp.gravity = 17;
        closeLayout.setLayoutParams(closeLayoutLp);
        this.addView(closeLayout);
        this.addCloseButton(closeLayout);
    }

    private void resetLayout() {
        this.applySkin(this.windowHeight);
    }

    /**
     * Clearing closeView makes refreshTheme skip it until addCloseButton creates a new one.
     */
    private void clearViews() {
        this.removeAllViews();
        this.closeView = null;
    }

    /**
     * Empties the container and restores the width formula of initBubble; setupImageBubble then
     * widens it to match its parent.
     */
    private void resetBubbleWidth() {
        if(null != this.bubbleContainer) {
            this.bubbleContainer.removeAllViews();
            this.bubbleContainer.getLayoutParams().width = ScreenUtil.getScreenWidth(this.getContext()) - this.buttonSize - ViewUtils.dpToPx(16.0F);
        }
    }

    /**
     * While visible with a legacy view Animation still running, nothing changes. Otherwise the
     * view is added to midPageView as a float view if it has no parent, or its layout params are
     * updated. Nothing happens when midPageView is null.
     */
    public void getTitle() {
        if(this.getVisibility() == View.VISIBLE) {
            Animation params = this.getAnimation();
            if(params != null && params.hasStarted() && !params.hasEnded()) {
                return;
            }
        }

        ViewGroup.LayoutParams params1 = this.getView();
        if(this.getParent() == null) {
            if(MiniQbLauncher.midPageView != null) {
                MiniQbLauncher.midPageView.addFloatView(this, params1);
            }
        } else if(MiniQbLauncher.midPageView != null) {
            MiniQbLauncher.midPageView.updateFloatView(this, params1);
        }
    }

    /**
     * Each call replaces webBubble with a new AdWebView; getWindow turns off its long press before
     * loading.
     */
    public void loadBubbleUrl(String bubbleUrl) {
        this.webBubble = new AdWebView(this.getContext());
        this.webBubble.getWindow();

        if(this.webBubble != null) {
            this.webBubble.loadUrl(bubbleUrl);
        }

    }

    /**
     * Returns false only when handling the message threw.
     */
    public boolean sendPushMessage(int msgId, Object args) {
        return this.onPushMessage(msgId, args, (byte[])null);
    }

    /**
     * Width is the smaller screen side, so it stays the portrait width in landscape; height is
     * topShowHeight, anchored bottom and centred horizontally (gravity 81 = BOTTOM |
     * CENTER_HORIZONTAL).
     */
    public ViewGroup.LayoutParams getView() {
        LayoutParams params = new FrameLayout.LayoutParams(Math.min(ScreenUtil.getScreenWidth(this.getContext()), ScreenUtil.getScreenHeight(this.getContext())), this.topShowHeight);
        params.gravity = 81;
        params.bottomMargin = 0;
        return params;
    }

    /**
     * If already shown with a background layer, only that overlay fades to 0 over 2 s. Otherwise
     * the whole view fades from 0 to 1 in 300 ms and shown is set. Both end actions set
     * visibleReady, clear animating and re-enable scroll notifications.
     */
    public void showWithAnimation() {
        this.visibleReady = false;
        this.animating = true;
        if(this.shown && this.backgroundLayer != null) {
            try {
                ViewAnimator.getAnimator(this.backgroundLayer).alpha(0.0F).duration(2000L).interpolator(new DecelerateInterpolator(1)).withEndAction(new Runnable() {
                    public void run() {
                        PushTipsView.this.visibleReady = true;
                        PushTipsView.this.animating = false;
                        ScrollStateNotifier.getInstance().setEnabled(true); //更新滑动状态
                    }
                }).start();
            } catch (Exception e) {
                ;
            }

            this.backgroundLayer.setAlpha(0.0F);
        } else {
            if(this.backgroundLayer != null) {
                this.backgroundLayer.setAlpha(0.0F);
            }

            this.setAlpha(0.0F);
            // The hide animation left the view shifted down by its height, so it is moved back
            // before fading in.
            if(this.hiddenByUser) {
                this.setTranslationY(0.0F);
            }

            ViewAnimator.getAnimator(this).alpha(1.0F).duration(300L).withEndAction(new Runnable() {
                public void run() {
                    PushTipsView.this.visibleReady = true;
                    PushTipsView.this.animating = false;
                    ScrollStateNotifier.getInstance().setEnabled(true);
                }
            }).start();
            this.shown = true;
        }

    }

    /**
     * Cancels a pending code-1 hide, then resets alpha and translation so the fade and downward
     * slide by the view's height always start from the visible position. After 300 ms hideNow runs
     * and hiddenByUser is set.
     */
    public void hideWithAnimation() {
        this.uiHandler.removeMessages(1);
        this.animating = true;
        this.setAlpha(1.0F);
        this.setTranslationY(0.0F);
        ViewAnimator.getAnimator(this).alpha(0.0F).translationY((float)this.getHeight()).duration(300L).interpolator(new AccelerateDecelerateInterpolator()).withEndAction(new Runnable() {
            public void run() {
                try {
                    hideNow();
                    PushTipsView.this.hiddenByUser = true;
                    PushTipsView.this.animating = false;
                } catch (Exception e) {
                    ;
                }
            }
        }).start();
    }

    /**
     * For the image banner, scroll notifications are disabled and the web view is detached but
     * kept in webBubble for reuse. For the tip, view references are dropped. Resetting pushType
     * keeps refreshTheme away from the nulled tip views.
     */
    public void hideNow() {
        this.uiHandler.removeMessages(1);
        this.setVisibility(View.INVISIBLE);
        if(this.pushType == TYPE_BUBBLE_IMAGE) {
            ScrollStateNotifier.getInstance().setEnabled(false); //滑动隐藏和出现，只针对横幅模式
            this.detachView(this.bubbleContainer, this.webBubble);
        } else if(this.pushType == TYPE_BUBBLE_SMALL) {
            this.upgradeButton = null;
            this.iconView = null;
            this.messageView = null;
        }

        this.pushType = TYPE_NONE;
        this.shown = false;
        this.visibleReady = false;
    }

    /**
     * Target of handler code 1.
     */
    void hideIfVisible() {
        if(this.getVisibility() == View.VISIBLE) {
            this.hideWithAnimation();
        }
    }

    public AdWebView getWebBubble() {
        return this.webBubble;
    }

    /**
     * Reapplies the theme choices used when building. The tip views are touched only while
     * pushType is TYPE_BUBBLE_SMALL, the only time setupTipsBubble has created them.
     */
    public void refreshTheme() {
        if(null != this.webBubble) {
            this.webBubble.refreshDayNight();
        }

        if(this.pushType == TYPE_BUBBLE_SMALL) {
            if(MidPageHolder.getInstance().isMidPageReady()) {
                this.messageView.setTextColor(-14408668);
                this.upgradeButton.setAlpha(1.0F);
                this.iconView.setAlpha(1.0F);
            } else {
                this.messageView.setTextColor(-9933452);
                this.upgradeButton.setAlpha(0.4F);
                this.iconView.setAlpha(0.55F);
            }
        }

        if(MidPageHolder.getInstance().isMidPageReady()) {
            this.setBackgroundDrawable(ResourceUtil.getDrawable("theme_pushtips_bkg"));
            if(this.closeView != null) {
                this.closeView.setAlpha(1.0F);
            }
        } else {
            this.setBackgroundDrawable(ResourceUtil.getDrawable("theme_pushtips_bkg_nightmode"));
            if(this.closeView != null) {
                this.closeView.setAlpha(0.4F);
            }
        }

        this.invalidate();
    }

    /**
     * SHOW_IMAGE toggles automatic image loading in the banner's web settings. Scroll start and
     * stop matter only for the image banner and are posted to uiHandler, so animateSlide runs on
     * the main thread.
     */
    @Override
    public void onStateChanged(String s, Object o) {
        if("MINIQB_STATE_SHOW_IMAGE".equals(s) && o instanceof Boolean) {
            boolean showImage = ((Boolean)o).booleanValue();
            if(this.pushType == TYPE_BUBBLE_IMAGE && this.webBubble != null) {
                IX5WebSettings webSettings = this.webBubble.getSettings();
                if(webSettings != null) {
                    webSettings.setLoadsImagesAutomatically(showImage);
                }
            }
        } else if("MINIQB_STATE_WEBVIEW_SCROLL_START".equals(s)) {
            if(this.pushType == TYPE_BUBBLE_IMAGE) {
                this.uiHandler.sendEmptyMessage(MSG_SCROLL_START);
            }
        } else if("MINIQB_STATE_WEBVIEW_SCROLL_STOP".equals(s) && this.pushType == TYPE_BUBBLE_IMAGE) {
            this.uiHandler.sendEmptyMessage(MSG_SCROLL_STOP);
        }
    }
}
