/*
 * Builds a 48dp horizontal browser toolbar with five equal-width slots: back, forward, menu, home,
 * and a multi-window button stacked under a badge image. Clicks are routed to the current tab, the
 * browser menu, the tab manager and the multi-window controller, all reached through the
 * MiniQbLauncher singleton. Outside callers keep the bar in sync. updateNavButtons enables or
 * disables back and forward from the TabManager. updateWindowIcon picks a numbered icon from the
 * tab count and plays a pulse when that count changes. The menu red dot is decided once during
 * construction from stored settings, and dispatchDraw dims the whole bar when the mid page is not
 * in day mode.
 */
package com.tencent.mtt.miniqb.base.ui.toolbar;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.RedDotImageView;
import com.tencent.mtt.miniqb.basemodule.ui.ripple.RippleBackground;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.mtt.miniqb.utils.MidPageSettings;

public class MidPageToolbar extends LinearLayout implements OnClickListener
{
    private String toolbarTag = "toolbar";
    /**
     * All four are RedDotImageView, but only menuButton ever has its dot switched on in this
     * class; the others are only configured with dot offsets and radius.
     */
    private RedDotImageView backButton = null, forwardButton = null, menuButton = null, homeButton = null;
    private FrameLayout windowContainer = null;
    private RedDotImageView windowsButton = null;
    private ImageView windowBadge = null;

    /**
     * Starts at -1 so the first updateWindowIcon call that finds a TabManager sees a change and
     * plays the badge animation.
     */
    private int lastWindowCount = -1;

    /**
     * Both fields are loaded from MidPageSettings by shouldShowMenuHint; onClick later writes
     * menuClickCount + 1 back to the settings, using this loaded value.
     */
    private int menuClickCount = 0;
    private long lastMenuTime = -1L;

    public MidPageToolbar(Context context)
    {
        super(context);
        // Field initializers such as windowIcon1..windowIcon5 have already run here, because Java
        // runs them after super() and before the rest of the constructor body.
        initViews();
    }

    // 首次使用或超过配置的天数后显示菜单红点
    private boolean shouldShowMenuHint()
    {
        // The stored show time is the moment of the previous check, so the interval is measured
        // from the last time a toolbar was built, not from the last click.
        lastMenuTime = MidPageSettings.getMenuShowTime(getContext());
        menuClickCount = MidPageSettings.getMenuClickNum(getContext());
        long now = System.currentTimeMillis();
        // Default interval is 3 days; a non-empty config value replaces it before the conversion
        // to milliseconds below.
        long interval = 3;
        String configInterval = MiniQbConfig.getInstance(getContext()).getMenuShowRedspot();

        if (!TextUtils.isEmpty(configInterval))
        {
            interval = Integer.parseInt(configInterval);
        }

        // Converts days to milliseconds, e.g. the default 3 becomes 3 * 86400000 = 259200000 ms.
        interval *= 86400000L;

        boolean shouldShow = false;
        // A stored click count of 0 means the menu has never been clicked, or the count was reset,
        // so the dot is shown regardless of time.
        if (menuClickCount == 0)
        {
            shouldShow = true;
        }
        else
        {
            // A count above zero hides the dot only while a show time is recorded and less than
            // the interval has passed. Once the interval runs out, the stored count is reset to 0
            // and the dot is shown again.
            if (lastMenuTime != -1 && now - lastMenuTime < interval)
            {
                shouldShow = false;
            }
            else
            {
                MidPageSettings.setMenuClickNum(getContext(), 0);
                lastMenuTime = -1L;
                shouldShow = true;
            }
        }
        // Runs on every path, so each construction restarts the interval window from now.
        MidPageSettings.setMenuShowTime(getContext(), now);

        return shouldShow;
    }

    public void initViews()
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(48.0F));

        setOrientation(LinearLayout.HORIZONTAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // These first params size the toolbar itself; lp is then reassigned for the child slots.
        setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_toolbar_bg"));
        setLayoutParams(lp);

        // One LayoutParams object with weight 1 and width WRAP_CONTENT is shared by all five
        // slots, so they split the bar's width equally.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        lp.weight  = 1f;

        backButton = new RedDotImageView(getContext());
        backButton.setRedDotType(1);
        backButton.setRedDotOffsetX(ViewUtils.dpToPx(9.0F));
        backButton.setRedDotOffsetY(ViewUtils.dpToPx(9.0F));
        backButton.setRedDotRadius(ViewUtils.dpToPx(3.0F));
        backButton.setLayoutParams(lp);
        backButton.setScaleType(ScaleType.CENTER);
        backButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_back_normal"),
                ResourceUtil.getDrawable("x5_midpage_back_press"), ResourceUtil.getDrawable("x5_midpage_back_press")));
        // The ids are 100 back, 101 forward, 102 home, 103 windows and 104 menu; onClick compares
        // view references, not these ids.
        backButton.setId(100);
        backButton.setOnClickListener(this);
        RippleBackground ripple = new RippleBackground(ResourceUtil
                .getColor("x5_midpage_toolbar_item_ripple_bg"));
        ripple.attachToView(backButton, false);
        addView(backButton);

        forwardButton = new RedDotImageView(getContext());
        forwardButton.setRedDotType(1);
        forwardButton.setRedDotOffsetX(ViewUtils.dpToPx(9.0F));
        forwardButton.setRedDotOffsetY(ViewUtils.dpToPx(9.0F));
        forwardButton.setRedDotRadius(ViewUtils.dpToPx(3.0F));
        forwardButton.setLayoutParams(lp);
        forwardButton.setScaleType(ScaleType.CENTER);
        forwardButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_forward_normal"),
                ResourceUtil.getDrawable("x5_midpage_forward_press"), ResourceUtil.getDrawable("x5_midpage_forward_press")));
        forwardButton.setId(101);
        forwardButton.setOnClickListener(this);
        ripple = new RippleBackground(ResourceUtil.getColor("x5_midpage_toolbar_item_ripple_bg"));
        ripple.attachToView(forwardButton, false);
        addView(forwardButton);

        menuButton = new RedDotImageView(getContext());
        menuButton.setRedDotType(1);
        menuButton.setRedDotOffsetX(ViewUtils.dpToPx(13.0F));
        menuButton.setRedDotOffsetY(ViewUtils.dpToPx(12.0F));
        menuButton.setRedDotRadius(ViewUtils.dpToPx(3.0F));
        menuButton.setLayoutParams(lp);
        menuButton.setScaleType(ScaleType.CENTER);
        menuButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_menu_normal"),
                ResourceUtil.getDrawable("x5_midpage_menu_press"), ResourceUtil.getDrawable("x5_midpage_menu_press")));
        menuButton.setId(104);
        menuButton.setOnClickListener(this);
        // The hint is evaluated once per toolbar instance. Showing it reports event AWTQB133, and
        // the matching click later reports AWTQB134.
        if (shouldShowMenuHint())
        {
            menuButton.setRedDotVisible(true);
            StatReporter.getInstance().reportEvent("AWTQB133");
        }
        else
        {
            menuButton.setRedDotVisible(false);
        }
        ripple = new RippleBackground(ResourceUtil.getColor("x5_midpage_toolbar_item_ripple_bg"));
        ripple.attachToView(menuButton, false);

        addView(menuButton);

        homeButton = new RedDotImageView(getContext());
        homeButton.setRedDotType(1);
        homeButton.setRedDotOffsetX(ViewUtils.dpToPx(9.0F));
        homeButton.setRedDotOffsetY(ViewUtils.dpToPx(9.0F));
        homeButton.setRedDotRadius(ViewUtils.dpToPx(3.0F));
        homeButton.setLayoutParams(lp);
        homeButton.setScaleType(ScaleType.CENTER);
        homeButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_home_normal"),
                ResourceUtil.getDrawable("x5_midpage_home_press"), ResourceUtil.getDrawable("x5_midpage_home_press")));
        homeButton.setId(102);
        homeButton.setOnClickListener(this);
        ripple = new RippleBackground(ResourceUtil.getColor("x5_midpage_toolbar_item_ripple_bg"));
        ripple.attachToView(homeButton, false);

        addView(homeButton);

        // The window slot is a FrameLayout, so windowsButton and windowBadge can both be centered
        // on the same spot. The badge is added second and is drawn on top.
        windowContainer = new FrameLayout(getContext());
        windowContainer.setLayoutParams(lp);

        addView(windowContainer);

        FrameLayout.LayoutParams centeredLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        centeredLp.gravity = Gravity.CENTER;

        windowsButton = new RedDotImageView(getContext());
        windowsButton.setLayoutParams(centeredLp);
        windowsButton.setRedDotType(1);
        windowsButton.setRedDotOffsetX(ViewUtils.dpToPx(9.0F));
        windowsButton.setRedDotOffsetY(ViewUtils.dpToPx(9.0F));
        windowsButton.setRedDotRadius(ViewUtils.dpToPx(3.0F));
        windowsButton.setScaleType(ScaleType.CENTER);
        windowsButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_multi_wnd_num_1_normal"),
                ResourceUtil.getDrawable("x5_midpage_multi_wnd_num_1_press"), ResourceUtil.getDrawable("x5_midpage_multi_wnd_num_1_press")));
        windowsButton.setId(103);
        windowsButton.setOnClickListener(this);
        ripple = new RippleBackground(ResourceUtil.getColor("x5_midpage_toolbar_item_ripple_bg"));
        ripple.attachToView(windowsButton, false);
        windowContainer.addView(windowsButton);

        windowBadge = new ImageView(getContext());
        windowBadge.setLayoutParams(centeredLp);
        windowBadge.setScaleType(ScaleType.CENTER);
        // The badge stays INVISIBLE, keeping its size, until playBadgeAnimation reveals it for the
        // duration of one animation.
        windowBadge.setVisibility(View.INVISIBLE);
        windowContainer.addView(windowBadge);

        // Reverses the earlier setFocusable(true); the bar ends up clickable with itself as
        // listener. A click on the bar background reaches onClick, hides the tab's select
        // listener, and matches no button branch.
        setFocusable(false);
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Pulses the window-count badge, and does so only on API 11 or higher, where ObjectAnimator
     * and View.setScaleX/setAlpha exist; on older versions nothing changes.
     */
    @SuppressLint("NewApi")
    public void playBadgeAnimation(Drawable badge)
    {
        if (Build.VERSION.SDK_INT >= 11)
        {
            windowBadge.setVisibility(View.VISIBLE);

            // The same drawable becomes the button's background, so it stays visible under the
            // button after the overlay copy fades away.
            windowBadge.setBackgroundDrawable(badge);
            windowsButton.setBackgroundDrawable(badge);

            // The animated value runs from 0 to 1. The update listener turns it into scale and
            // alpha directly on the target view rather than relying on the named property.
            ObjectAnimator badgeAnim = ObjectAnimator.ofFloat(windowBadge, "someproperty", 0f, 1f);
            badgeAnim.setStartDelay(50);
            badgeAnim.setDuration(350L);
            badgeAnim.addUpdateListener(new AnimatorUpdateListener()
            {  
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    ObjectAnimator animator = (ObjectAnimator) animation;
                    View target = (View) animator.getTarget();
                    float newVal = (Float) animator.getAnimatedValue();
                    // Example: at value 0.5 the badge is scaled to 1.4 with alpha 0.45; at the end
                    // it is scaled to 1.8 and fully transparent.
                    target.setScaleX(1.0f + 0.8f * newVal);
                    target.setScaleY(1.0f + 0.8f * newVal);
                    target.setAlpha(0.9f - 0.9f * newVal);
                }
            });
            badgeAnim.addListener(new AnimatorListener()
            {

                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Hiding the badge only at the end keeps it in layout (INVISIBLE), so the
                    // FrameLayout does not re-measure between pulses.
                    windowBadge.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }
            });
            badgeAnim.start();
        }
    }

    /**
     * A null button is skipped, but disabling still runs the toolbar ripple check below.
     */
    public void setButtonEnabled(RedDotImageView button, boolean enable)
    {
        if (button != null)
        {
            button.setEnabled(enable);
        }
        if (!enable) {
            // Disabling hides the toolbar's own ripple only when its background is a
            // RippleBackground.
            if (this.getBackground() instanceof RippleBackground){
                ((RippleBackground)this.getBackground()).mVisible = false;
                ((RippleBackground)this.getBackground()).invalidateSelf();
            }
        }
    }

    /**
     * Five state drawables for 1 to 5 tabs, each created once per toolbar and reused by every
     * updateWindowIcon call.
     */
    Drawable windowIcon1 = ViewUtils.createStateDrawable("x5_midpage_multi_wnd_num_1_normal",
            "x5_midpage_multi_wnd_num_1_press", "x5_midpage_multi_wnd_num_1_press");
    Drawable windowIcon2 = ViewUtils.createStateDrawable("x5_midpage_multi_wnd_num_2_normal",
            "x5_midpage_multi_wnd_num_2_press", "x5_midpage_multi_wnd_num_2_press");
    Drawable windowIcon3 = ViewUtils.createStateDrawable("x5_midpage_multi_wnd_num_3_normal",
            "x5_midpage_multi_wnd_num_3_press", "x5_midpage_multi_wnd_num_3_press");
    Drawable windowIcon4 = ViewUtils.createStateDrawable("x5_midpage_multi_wnd_num_4_normal",
            "x5_midpage_multi_wnd_num_4_press", "x5_midpage_multi_wnd_num_4_press");
    Drawable windowIcon5 = ViewUtils.createStateDrawable("x5_midpage_multi_wnd_num_5_normal",
            "x5_midpage_multi_wnd_num_5_press", "x5_midpage_multi_wnd_num_5_press");

    /**
     * With a null TabManager nothing changes. With a tab count outside 1..5 the current image is
     * kept, and windowIcon1 is used as the badge or background.
     */
    public void updateWindowIcon()
    {
        if (windowsButton != null)
        {
            TabManager tabManager = MiniQbLauncher.getInstance().getWebManager();
            Drawable badgeDrawable = windowIcon1;
            if (tabManager != null)
            {
                int size = tabManager.getTabs().size();
                switch (size)
                {
                    case 1:
                        windowsButton.setImageDrawable(windowIcon1);
                        badgeDrawable = windowIcon1;
                        break;
                    case 2:
                        windowsButton.setImageDrawable(windowIcon2);
                        // mutate() lets this drawable's state change without affecting other
                        // drawables built from the same resource. Count 1 uses windowIcon1 without
                        // it.
                        badgeDrawable = windowIcon2.mutate();
                        break;
                    case 3:
                        windowsButton.setImageDrawable(windowIcon3);
                        badgeDrawable = windowIcon3.mutate();
                        break;
                    case 4:
                        windowsButton.setImageDrawable(windowIcon4);
                        badgeDrawable = windowIcon4.mutate();
                        break;
                    case 5:
                        windowsButton.setImageDrawable(windowIcon5);
                        badgeDrawable = windowIcon5.mutate();
                        break;
                }
                // A changed count, including the first call after construction, plays the pulse,
                // which also sets the button background. An unchanged count only sets the
                // background, with no animation.
                if (lastWindowCount != size)
                {
                    lastWindowCount = size;

                    playBadgeAnimation(badgeDrawable);
                }
                else
                {
                    windowsButton.setBackgroundDrawable(badgeDrawable);
                }
            }
        }
    }

    /**
     * Delegates to updateWindowIcon, which does its own null check on windowsButton.
     */
    public void refreshWindowIcon()
    {
        if (windowsButton != null)
        {
            updateWindowIcon();
        }
    }

    public void switchWindowMode()
    {
        // 多窗口界面已显示则隐藏，否则显示
        if (MultiWindowController.getInstance().isShowing())
        {
            MultiWindowController.getInstance().dismiss(true);
        }
        else
        {
            MultiWindowController.getInstance().show(getContext());
        }
    }

    public void reserved()
    {
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the overlay below covers the icons as well as the
        // background.
        super.dispatchDraw(canvas);
        if (MiniQbLauncher.midPageView != null)
        {
            // Outside day mode a black layer with alpha 0x80 (128 of 255, about 50%) is painted
            // over the whole bar. The drawable is created once and its bounds are reset on each
            // draw to follow size changes.
            if (!MiniQbLauncher.midPageView.isDayMode())
            {
                if (overlayDrawable == null)
                {
                    overlayDrawable = new ColorDrawable(Color.argb(0x80, 0x00, 0x00, 0x00));
                }
                overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
                overlayDrawable.draw(canvas);
            }
        }
    }

    Drawable overlayDrawable;

    /**
     * A new state drawable is built on every call. In the disabled case the disable image is used
     * for all three states, so pressing shows no change.
     */
    public void updateNavButtons()
    {
        TabManager manager = MiniQbLauncher.getInstance().getWebManager();
        if (manager != null)
        {
            if (backButton != null)
            {
                if (manager.canGoBack())
                {
                    // Going through setButtonEnabled means disabling also hides the toolbar's
                    // ripple when the background is a RippleBackground.
                    setButtonEnabled(backButton, true);
                    backButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_back_normal"),
                            ResourceUtil.getDrawable("x5_midpage_back_press"), ResourceUtil.getDrawable("x5_midpage_back_press")));
                }
                else
                {
                    setButtonEnabled(backButton, false);
                    backButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_back_disable"),
                            ResourceUtil.getDrawable("x5_midpage_back_disable"), ResourceUtil.getDrawable("x5_midpage_back_disable")));
                }
            }

            if (forwardButton != null)
            {
                if (manager.canGoForward())
                {
                    setButtonEnabled(forwardButton, true);
                    forwardButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_forward_normal"),
                            ResourceUtil.getDrawable("x5_midpage_forward_press"), ResourceUtil.getDrawable("x5_midpage_forward_press")));
                }
                else
                {
                    setButtonEnabled(forwardButton, false);
                    forwardButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_forward_disable"),
                            ResourceUtil.getDrawable("x5_midpage_forward_disable"), ResourceUtil.getDrawable("x5_midpage_forward_disable")));
                }
            }
        }
    }

    /**
     * The normal menu icon is restored only when the menu was showing. This undoes the all-pressed
     * icon set when onClick opens the menu.
     */
    public void hideMenu()
    {
        // 如果菜单存在，则移除之
        if (BrowserMenu.isShowing())
        {
            // 设置菜单不可见
            if (BrowserMenu.getInstance() != null)
            {
                BrowserMenu.getInstance().hide();
            }

            menuButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_menu_normal"),
                    ResourceUtil.getDrawable("x5_midpage_menu_press"), ResourceUtil.getDrawable("x5_midpage_menu_press")));
        }
    }

    /**
     * INVISIBLE keeps each slot's space, so the menu button stays in the same place while the
     * other four controls disappear. The menu button itself is never hidden here.
     */
    public void hideButtons() {
        backButton.setVisibility(View.INVISIBLE);
        forwardButton.setVisibility(View.INVISIBLE);
        homeButton.setVisibility(View.INVISIBLE);
        windowContainer.setVisibility(View.INVISIBLE);
    }

    public void showButtons() {
        backButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        windowContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {

        // reset browser
        MiniQbWebView wv = null;
        // For every click, including the toolbar background, any visible select listener on the
        // current tab is hidden first. A null TabManager or tab skips this.
        if (MiniQbLauncher.getInstance().getWebManager() != null)
        {
            wv = MiniQbLauncher.getInstance().getWebManager().getCurrentTab();
        }

        if (wv != null)
        {
            if (wv.getSelectListener() != null)
            {
                wv.getSelectListener().hide();
            }
        }

        // 如果点击了前进按钮
        if (v == forwardButton)
        {
            // 根据情况是否要隐藏菜单
            hideMenu();

            // 取得当前WebView
            MiniQbWebView wView = wv;

            // 如果存在WebView,且可以前进
            if (wView != null && wView.hasForwardHistory())
                wView.goForward();
            // onNavigate runs even when there was no forward history or no current tab. The early
            // return keeps the later branches from being checked.
            if (MiniQbLauncher.midPageView != null)
                MiniQbLauncher.midPageView.onNavigate();
            return;
        }

        // 如果点击了后退按钮
        if (v == backButton)
        {
            // 根据情况是否要隐藏菜单
            hideMenu();

            // 取得当前WebView
            MiniQbWebView wView = wv;

            // 如果存在WebView,且可以后退
            if (wView != null && wView.hasBackHistory())
            {
                // The AATQB14 stat is reported only when a back step actually happens. onNavigate
                // below runs either way.
                if (MiniQbLauncher.midPageView != null)
                    MiniQbLauncher.midPageView.reportStat("AATQB14");
                wView.goBack();
            }
            if (MiniQbLauncher.midPageView != null)
                MiniQbLauncher.midPageView.onNavigate();
        }
        // 如果点击了菜单按钮
        else if (v == menuButton)
        {
            // Stores the count loaded at construction plus one. Any nonzero stored value keeps the
            // dot hidden at the next shouldShowMenuHint call within the interval.
            MidPageSettings.setMenuClickNum(getContext(), menuClickCount +  1);
            // AWTQB134 is reported only for the click that clears a visible dot;
            // setRedDotVisible(false) below ensures later clicks skip it.
            if (menuButton.isRedDotVisible()) {
                StatReporter.getInstance().reportEvent("AWTQB134");
            }
            menuButton.setRedDotVisible(false);
            // The menu button toggles: a second click while the menu is showing closes it through
            // hideMenu, which restores the normal icon.
            if (BrowserMenu.isShowing())
            {
                hideMenu();
            }
            else
            {
                StatReporter.getInstance().reportEvent("AWTQB34");

                // 设置菜单可见
                if (BrowserMenu.getInstance() != null)
                {
                    BrowserMenu.getInstance().show();
                }
                // 更改菜单图标
                menuButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_menu_press"),
                        ResourceUtil.getDrawable("x5_midpage_menu_press"), ResourceUtil.getDrawable("x5_midpage_menu_press")));

                // Called after the menu is shown and its icon is swapped to the pressed image for
                // all states.
                if (MiniQbLauncher.getInstance() != null)
                    MiniQbLauncher.getInstance().onMenuShown();
            }
        }
        // 点击返回主页按钮
        else if (v == homeButton)
        {
            // 根据情况是否要隐藏菜单
            hideMenu();

            // 返回主页
            TabManager tabManager = MiniQbLauncher.getInstance().getWebManager();
            // With a null TabManager no home tab opens, but the AATQB23 stat below is still
            // reported.
            if (tabManager != null)
                tabManager.openHomeTab(getContext());
            StatReporter.getInstance().reportEvent("AATQB23");

        }
        // 多窗口按钮
        else if (v == windowsButton)
        {
            hideMenu();
            StatReporter.getInstance().reportEvent("AATQB24");
            // Any open menu is closed first, then the multi-window view is toggled between shown
            // and dismissed.
            switchWindowMode();
        }
    }
}
