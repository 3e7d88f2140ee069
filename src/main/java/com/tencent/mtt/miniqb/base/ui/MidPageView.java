/*
 * Hosts the mini browser as a full-screen dialog. The constructor sets up the two page containers
 * inside the flip layout and registers the view with MidPageHolder. setupPage then adds the
 * address bar and toolbar around the containers and shows the dialog. Most methods delegate to the
 * launcher's TabManager for the current tab, to BrowserMenu for day and night mode, and to a
 * lazily created PushTipsView for the tips panel. The fullscreen, contentVisible and
 * imageLoadEnabled flags are kept here and read back by the bars. Closing goes through
 * closeWithAnimation and finishClose, and release is guarded so teardown runs once.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.PageStateListener;
import com.tencent.mtt.miniqb.base.StateNotifier;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.ad.PushTipsView;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.share.ShareMenuView;
import com.tencent.mtt.miniqb.base.ui.suggest.AddressBarView;
import com.tencent.mtt.miniqb.base.ui.suggest.SiteListManager;
import com.tencent.mtt.miniqb.base.ui.suggest.SuggestPopupManager;
import com.tencent.mtt.miniqb.base.ui.suggest.SuggestionItem;
import com.tencent.mtt.miniqb.base.ui.toolbar.MidPageToolbar;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.ButtonListDialog;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessEngine;
import com.tencent.mtt.miniqb.download.business.qbbridge.DownloadFinishCallback;
import com.tencent.mtt.miniqb.launch.EventManager;

import java.util.ArrayList;

/**
 * The mini browser's window: the address bar, the two page containers that TabManager fills (urlBar
 * for the user's tabs, searchBar for the home tab) inside the history-flip layout, and the bottom
 * toolbar. It shows as a full-screen dialog over the host's activity.
 */
public class MidPageView extends FrameLayout implements DownloadFinishCallback {

    /**
     * Load state of the page shown in the bar: 0 started, 2 loading, 1 committed.
     */
    public static class SearchHelper {
        /**
         * setLoadState moves the current value into lastLoadState, so callers can see the
         * transition, for example 2 then 1.
         */
        private byte loadState = 0;
        private byte lastLoadState = 0;

        public byte getLoadState() {
            return loadState;
        }

        public byte getLastLoadState() {
            return lastLoadState;
        }

        public void setLoadState(byte state) {
            lastLoadState = loadState;
            loadState = state;
        }
    }

    /**
     * Public so TabManager can place tab views directly into them.
     */
    public WebContainerLayout urlBar;
    public WebContainerLayout searchBar;

    private Dialog dialog = null;
    private Dialog popupMenu = null;
    private LinearLayout column;
    private AddressBarView titleBar = null;
    private PageFlipLayout flipLayout;
    private MidPageToolbar toolbar = null;
    /**
     * Created on first use by showFullscreenButton and reused afterwards.
     */
    private MidPageDragButton fullscreenButton = null;
    private PushTipsView pushTips = null;
    private SearchHelper searchHelper = new SearchHelper();

    private String startUrl;
    private String searchData = null;
    /**
     * Holds the windowType from setupPage.
     */
    private int mode = 0;
    private boolean fullscreen = false;
    /**
     * False while the menu covers the page; the bars repaint when it changes.
     */
    private boolean contentVisible = true;
    private boolean imageLoadEnabled = true;
    /**
     * Set by the first release, which makes later calls do nothing.
     */
    private boolean released = false;

    public MidPageView(Context context, String url) {
        super(context);
        startUrl = url;
        setBackgroundColor(Color.WHITE);

        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The flip mask that PageFlipLayout adds first stays above both page containers.
        flipLayout = new PageFlipLayout(context);
        urlBar = new WebContainerLayout(context);
        searchBar = new WebContainerLayout(context);
        // The home container starts hidden, so the user's tabs show first.
        searchBar.setVisibility(View.GONE);
        flipLayout.addView(urlBar, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        flipLayout.addView(searchBar, 1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Registered before setupPage, so MidPageHolder can reach this view while the bars are
        // being built.
        MidPageHolder.getInstance().setRootLayout(this);
        MidPageHolder.getInstance().setContentLayout(this);
    }

    /**
     * Builds the bars and shows the window. windowType 1 is the special window that getMode()
     * reports; the address bar is told the launch source.
     */
    public void setupPage(boolean videoType, String source, int windowType, boolean withAnimation) {
        mode = windowType;
        Context context = getContext();
        // The address bar and the toolbar share this height.
        int barHeight = MidPageHolder.getToolbarHeight();

        titleBar = new AddressBarView(context, "shorticon".equals(source), source);
        titleBar.bindListeners();
        column.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        // Zero height with weight 1 lets the page area take all the space left between the two
        // bars.
        column.addView(flipLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        toolbar = new MidPageToolbar(context);
        column.addView(toolbar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        if (startUrl != null) {
            titleBar.setUrl(startUrl);
        }

        // The back key is consumed in onKeyUp without calling super; onBackPressed covers back
        // requests that arrive by other routes.
        dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen) {
            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBackOrClose();
                    return true;
                }
                return super.onKeyUp(keyCode, event);
            }

            @Override
            public void onBackPressed() {
                goBackOrClose();
            }
        };
        dialog.setContentView(this);
        dialog.show();
        if (withAnimation) {
            // Starts one screen height below and slides up over 300 ms.
            setTranslationY(getResources().getDisplayMetrics().heightPixels);
            animate().translationY(0).setDuration(300).start();
        }
    }

    /**
     * The first drawn frame also starts the tasks that init left pending.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children draw, on every redraw, not only the first one.
        EventManager.getInstance().onFrameDrawn();
    }

    private void goBackOrClose() {
        TabManager manager = MiniQbLauncher.getInstance().getWebManager();
        // Goes back only if the current tab exists and has history; otherwise the whole mid page
        // closes.
        if (manager != null && manager.canGoBack() && manager.getCurrentTab() != null) {
            manager.getCurrentTab().goBack();
        } else {
            MiniQbLauncher.getInstance().closeMidPage(true);
        }
    }

    private MiniQbWebView getCurrentTab() {
        TabManager manager = MiniQbLauncher.getInstance().getWebManager();
        return manager != null ? manager.getCurrentTab() : null;
    }

    public PageStateListener getToolbarContainer() {
        return flipLayout;
    }

    public MidPageToolbar getToolbar() {
        return toolbar;
    }

    /**
     * The download and upgrade dialogs read the current page's URL through this.
     */
    public DownloadFinishCallback getUpdateListener() {
        return this;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public int getMode() {
        return mode;
    }

    public int getViewHeight() {
        return flipLayout.getHeight();
    }

    // ---- day/night, images and full screen ----

    public boolean isDayMode() {
        BrowserMenu menu = BrowserMenu.getInstance();
        // With no menu instance, day mode is assumed.
        return menu == null || menu.getDayOrNight();
    }

    public void toggleNightMode() {
        BrowserMenu menu = BrowserMenu.getInstance();
        if (menu != null) {
            menu.switchNightMode(!menu.getDayOrNight());
        }
        // Tabs and bars are refreshed even when no menu exists to switch.
        refreshNightMode();
    }

    public void refreshNightMode() {
        TabManager manager = MiniQbLauncher.getInstance().getWebManager();
        if (manager != null) {
            for (MiniQbWebView tab : manager.getTabs()) {
                tab.refreshDayNight();
            }
        }
        invalidateBars();
    }

    private void invalidateBars() {
        if (titleBar != null) {
            titleBar.invalidate();
        }
        if (toolbar != null) {
            toolbar.invalidate();
        }
    }

    public boolean isImageLoadEnabled() {
        return imageLoadEnabled;
    }

    public void toggleImageMode() {
        imageLoadEnabled = !imageLoadEnabled;
        TabManager manager = MiniQbLauncher.getInstance().getWebManager();
        if (manager != null) {
            for (MiniQbWebView tab : manager.getTabs()) {
                // Tabs with no settings object keep their current image setting.
                if (tab.getSettings() != null) {
                    tab.getSettings().setLoadsImagesAutomatically(imageLoadEnabled);
                }
            }
        }
        // Tells other listeners the new image setting as a Boolean.
        StateNotifier.getInstance().notifyStateChanged("MINIQB_STATE_SHOW_IMAGE", Boolean.valueOf(imageLoadEnabled));
    }

    /**
     * True while the bars are hidden.
     */
    public boolean isFullscreen() {
        return fullscreen;
    }

    public void hideTopBar() {
        // Hiding only the top bar already counts as full screen for isFullscreen.
        fullscreen = true;
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    public void hideChrome() {
        hideTopBar();
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showChrome() {
        fullscreen = false;
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void showFullscreenButton() {
        if (fullscreenButton == null) {
            fullscreenButton = new MidPageDragButton(getContext(), this);
            addView(fullscreenButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        fullscreenButton.setVisibility(View.VISIBLE);
    }

    public void toggleFullScreen() {
        // Leaving full screen restores both bars; entering it hides them and shows the floating
        // button.
        if (fullscreen) {
            showChrome();
        } else {
            hideChrome();
            showFullscreenButton();
        }
    }

    // ---- menu and toolbar ----

    /**
     * The bottom menu while it shows, else null.
     */
    public BrowserMenu getMenuWindow() {
        return BrowserMenu.isShowing() ? BrowserMenu.getInstance() : null;
    }

    /**
     * The menu covers the page: the address bar draws its mask until pauseToolBar.
     */
    public void resumeToolBar() {
        // The bars are invalidated so they redraw under the new flag.
        contentVisible = false;
        invalidateBars();
    }

    public void pauseToolBar() {
        contentVisible = true;
        invalidateBars();
    }

    /**
     * The popup menu shown over the page: the long-press menu that the tab's LongClickHandler hands
     * on, so that the address bar can dismiss it.
     */
    public Dialog getPopupMenu() {
        return popupMenu;
    }

    public void setPopupMenu(Dialog popupMenu) {
        this.popupMenu = popupMenu;
    }

    public boolean isContentVisible() {
        return contentVisible;
    }

    public void onNewTabOpened() {
        if (toolbar != null) {
            toolbar.updateWindowIcon();
        }
    }

    public void onNavigate() {
        hidePanel();
        if (toolbar != null) {
            toolbar.updateNavButtons();
        }
    }

    public void onHistoryFlip() {
        onNavigate();
    }

    public void reportStat(String key) {
        StatReporter.getInstance().reportEvent(key);
    }

    public void scheduleUpdate() {
        postInvalidate();
    }

    // ---- pages and the address bar ----

    public void showSearchBar(boolean animate) {
        searchBar.setVisibility(View.VISIBLE);
        urlBar.setVisibility(View.GONE);
        if (titleBar != null) {
            // The address bar is cleared and shows the search icon while the home container is up.
            titleBar.setUrlWithIcon("", ResourceUtil.getDrawable("x5_midpage_search_icon"));
        }
    }

    public void showUrlBar(boolean animate) {
        urlBar.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
    }

    public boolean isSearchBarVisible() {
        return searchBar.getVisibility() == View.VISIBLE;
    }

    public boolean isUrlMode() {
        return !isSearchBarVisible();
    }

    public SearchHelper getSearchHelper() {
        return searchHelper;
    }

    public String getSearchData() {
        return searchData;
    }

    public void setSearchTextAndTitle(String text) {
        searchData = text;
    }

    public void setSearchEnabled(boolean enabled) {
        if (enabled) {
            showSearchBar(false);
        } else {
            showUrlBar(false);
        }
    }

    public void onPageSwitched(MiniQbWebView tab) {
        if (tab == null || titleBar == null) {
            return;
        }
        // Updates the address bar and its progress to the tab just switched to, then refreshes the
        // back and forward buttons.
        titleBar.loadUrl(tab.getUrl(), null);
        if (tab.getPageState() != null) {
            titleBar.getProgressController().update(tab.getPageState().progress, true);
        }
        if (toolbar != null) {
            toolbar.updateNavButtons();
        }
    }

    /**
     * Shows url in the address bar; title and the last argument are not shown by this bar.
     */
    public void loadUrl(String url, String title, boolean animate) {
        if (titleBar != null) {
            titleBar.loadUrl(url, null);
        }
    }

    public void setUrl(String url, Drawable icon) {
        if (titleBar != null) {
            titleBar.setUrlWithIcon(url, icon);
        }
    }

    public String getCurrentUrl() {
        MiniQbWebView tab = getCurrentTab();
        return tab != null ? tab.getUrl() : null;
    }

    public String getCurrentTitle() {
        MiniQbWebView tab = getCurrentTab();
        return tab != null ? tab.getTitle() : null;
    }

    public ArrayList<SuggestionItem> getSuggestions(String input, int count) {
        return SiteListManager.getInstance().matchSites(input, count);
    }

    public void navigate(String url) {
        TabManager manager = MiniQbLauncher.getInstance().getWebManager();
        if (manager != null) {
            // Switches back to the tab container before loading, so the result is visible.
            showUrlBar(false);
            manager.loadUrlInTab(url, getContext());
        }
    }

    public void onInputFinished() {
        if (titleBar != null) {
            // Uses the address bar's window token to close the soft keyboard, then drops focus
            // from the bar.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(titleBar.getWindowToken(), 0);
            }
            titleBar.clearFocus();
        }
    }

    public void hideSearchPanel(boolean animate) {
        // Hides the suggestion popup only if it exists and is showing.
        if (SuggestPopupManager.getInstance() != null && SuggestPopupManager.getInstance().isShowing()) {
            SuggestPopupManager.getInstance().hide();
        }
    }

    public void refresh() {
        MiniQbWebView tab = getCurrentTab();
        if (tab != null) {
            tab.reload();
        }
    }

    public void share() {
        new ShareMenuView(getContext()).show();
    }

    public void onShareClicked() {
        // Closes the bottom menu if it is open.
        if (getMenuWindow() != null) {
            getMenuWindow().hide();
        }
    }

    public void exit() {
        MiniQbLauncher.getInstance().closeMidPage(true);
    }

    // ---- the push tips panel ----

    public boolean ensurePanel() {
        // Creates the panel on first use. The return value reports whether the window is showing,
        // not whether the panel exists.
        if (pushTips == null) {
            pushTips = new PushTipsView(getContext());
        }
        return isDialogShowing();
    }

    public boolean isPanelShown() {
        return pushTips != null && pushTips.getParent() != null && pushTips.getVisibility() == View.VISIBLE;
    }

    public void hidePanel() {
        if (pushTips != null) {
            pushTips.hideNow();
        }
    }

    /**
     * Loads the bubble page that decides, through the JS bridge, what the panel shows.
     */
    public void forwardPanelUrl(String url) {
        // Called first so pushTips is non-null before use.
        ensurePanel();
        pushTips.loadBubbleUrl(url);
    }

    /**
     * 12 shows url as an image bubble, any other message as a text tip.
     */
    public void postMessageWithText(int msgId, String text) {
        ensurePanel();
        // Message id 12 maps to type 200 and every other id to 201; 14, for example, gives 201.
        pushTips.sendPushMessage(msgId == 12 ? 200 : 201, text);
    }

    public void postOpenPage(final String url, String secondaryUrl, int msgId) {
        // Posted, so it runs on this view's thread after the current work finishes.
        post(new Runnable() {
            @Override
            public void run() {
                hidePanel();
                TabManager manager = MiniQbLauncher.getInstance().getWebManager();
                if (manager != null) {
                    manager.openNewTab(url, getContext(), true);
                }
            }
        });
    }

    /**
     * Runs the JS callback in the panel's page.
     */
    public void setPanelStatus(String js) {
        if (pushTips != null && pushTips.getWebBubble() != null) {
            pushTips.getWebBubble().loadUrl(js);
        }
    }

    public void addFloatView(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
    }

    public void updateFloatView(View view, ViewGroup.LayoutParams params) {
        updateViewLayout(view, params);
    }

    /**
     * The install prompt, 8 s after the first commit, while the full browser still needs an update.
     */
    public void checkUpdatePrompt(Context context) {
        if (TabManager.sUpdateNeeded) {
            // The flag is cleared before posting, so each time the flag is set yields one prompt;
            // id 14 shows as a text tip.
            TabManager.sUpdateNeeded = false;
            postMessageWithText(14, "升级完整版浏览器，浏览更流畅");
        }
    }

    // ---- closing ----

    public void showExitDownloadDialog() {
        final ButtonListDialog exitDialog = new ButtonListDialog(getContext(), 2);
        exitDialog.setTitleText("有文件正在下载，退出后将暂停下载，确定退出？");
        exitDialog.setSubtitleVisible(false);
        // The exit button dismisses this dialog, then slides the window out and closes it.
        exitDialog.setButtonText(0, "退出", -11756806, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                closeWithAnimation("fromExitDownloadDialog", true);
            }
        });
        exitDialog.setButtonText(1, "取消");
        // The scrim is hidden in day mode.
        exitDialog.setScrimHidden(isDayMode());
        exitDialog.show();
    }

    /**
     * Slides the window out, dismisses it and, if it is still the launcher's window, tears the mini
     * browser down.
     */
    public void closeWithAnimation(String source, boolean animate) {
        if (animate && isDialogShowing()) {
            // Slides down by its own height over 250 ms, then finishes; when not showing or not
            // animating, it finishes at once.
            animate().translationY(getHeight()).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    finishClose();
                }
            }).start();
        } else {
            finishClose();
        }
    }

    private void finishClose() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // If this is still the launcher's current window, closeMiniQb tears down everything; a
        // stale window only releases itself.
        if (MiniQbLauncher.midPageView == this) {
            MiniQbLauncher.getInstance().closeMiniQb();
        } else {
            release();
        }
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (titleBar != null) {
            titleBar.removeListeners();
        }
        // Empties both containers so no tab view stays attached to this window.
        urlBar.removeAllViews();
        searchBar.removeAllViews();
        pushTips = null;
    }

    /**
     * Opens intent in the full browser, which the engine downloads first when it is missing.
     */
    public static void launchQbBrowser(Context context, String statKey, String statKey2, Intent intent, Bundle bundle) {
        BusinessEngine.getInstance().startDownload(context, statKey, statKey2, null, null, intent, bundle);
    }

    public static View createDownloadToast(Context context) {
        TextView toast = new TextView(context);
        toast.setText("已添加到下载列表");
        toast.setTextColor(Color.WHITE);
        toast.setGravity(Gravity.CENTER);
        toast.setBackgroundColor(0xcc000000);
        // Padding is 12 dp across and 6 dp down; at density 2 that is 24 px and 12 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        toast.setPadding(padding, padding / 2, padding, padding / 2);
        return toast;
    }
}
