/*
 * Keeps a list of browser tabs (MiniQbWebView) plus a separate home tab, shows one tab at a time
 * in a container layout, and passes web view events to the shared mid page view only when they
 * come from the current tab. init must run before any tab is opened: it stores the settings, page
 * type and containers, creates the home tab and arms the pending home-load flags. The open methods
 * refuse when the list holds exactly five tabs and show an upgrade dialog instead; otherwise they
 * create a tab, insert it and usually load the default URL before the target. selectTab and
 * closeTab change which tab is attached. Security results and a delayed update prompt run on a
 * main-thread Handler, and static flags coordinate that prompt across instances.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.ui.BannerLoader;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.WebContainerLayout;
import com.tencent.mtt.miniqb.base.ui.panel.PanelUrls;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.scheme.SchemeIntentHandler;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.SourceReporter;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.StatusReporter;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.SecurityChecker;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessEngine;
import com.tencent.mtt.miniqb.security.SecurityController;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives page events as WebViewCallback, downloads as DownloadListener and check outcomes as
 * SecurityChecker.SecurityCallback. The constructor registers it with the SecurityChecker
 * singleton and destroy removes it again.
 */
public class TabManager
  implements WebViewCallback, DownloadListener, SecurityChecker.SecurityCallback
{
  /**
   * Gates the delayed update prompt, both in onPageCommit and inside DelayedCheckTask.run.
   */
  public static boolean sPromptEnabled = true;
  /**
   * Allows the prompt to be scheduled once: cleared when onPageCommit consumes it or by
   * stopDelayedTask, and set back to true by destroy.
   */
  public static boolean sPendingPrompt = true;
  /**
   * Set by DelayedCheckTask when BusinessEngine reports no download; nothing in this class clears
   * it.
   */
  public static boolean sUpdateNeeded = false;
  /**
   * Static and shared by every manager; created lazily with the application context of whichever
   * manager schedules it first, then reused.
   */
  private static DelayedCheckTask sDelayedTask;
  private Context appContext;
  private WebContainerLayout tabContainer = null;
  private WebContainerLayout homeContainer = null;
  private IX5WebSettings webSettings = null;
  private List<MiniQbWebView> tabs;
  private MiniQbWebView currentTab;
  private MiniQbWebView homeTab = null;
  /**
   * Source position ids, created lazily by getClosedTabIds; selectTab shows the search bar instead
   * of the URL bar for tabs whose id is in here.
   */
  private Set<Integer> closedTabIds;
  /**
   * Turns true on the first commit of a non-home, non-default URL, so the silent download check
   * runs at most once per manager.
   */
  private boolean firstPageFinished = false;
  private int pageType;
  /**
   * Starts at 100 and is incremented before each tab is built, so the home tab made in init gets
   * 101 and the next tab gets 102.
   */
  private volatile int tabIdCounter = 100;
  /**
   * Armed by init and consumed in onPageCommit: when the default URL commits, the home tab loads
   * redirectUrl once.
   */
  private boolean homeLoadPending = false;
  private SchemeIntentHandler urlHandler = null;
  /**
   * Armed by init and consumed in shouldOverrideUrl: the first URL overridden in the home tab
   * loads into the home tab itself.
   */
  private boolean pendingHomeLoad = false;
  /**
   * Set when the current tab gains or loses a history item; cleared once the mid page bar is
   * reloaded with the URL in onHistoryItemChanged or onPageCommit.
   */
  private boolean historyDirty = false;
  private SecurityController securityReporter = null;
  /**
   * Holds the last runnable posted by onResult so a newer result can cancel it before it runs.
   */
  private Runnable pendingDownloadTask = null;
  Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Passed to loadUrl in onResult to run script that steps the page back in its history.
   */
  private String backUrl = "javascript:window.history.back();";
  
  private HistoryItemListener historyListener = null;
  
  /**
   * Returns false only when the reporter is enabled, both arguments are present, the tab's current
   * URL is non-empty and UrlUtils.matches reports it as matching url; every other case returns
   * true, including a disabled reporter.
   */
  private boolean isUrlAllowed(MiniQbWebView tab, String url)
  {
    if ((StatusReporter.getInstance().isEnabled()) && (tab != null) && (!TextUtils.isEmpty(url)))
    {
      String entryUrl = tab.getCurrentUrl();
      return (TextUtils.isEmpty(entryUrl)) || (!UrlUtils.matches(entryUrl, url));
    }
    return true;
  }
  
  /**
   * Creates only the tab list; settings and containers arrive later through init. Because it
   * registers with SecurityChecker here, onResult can fire before init has run.
   */
  public TabManager(Context context)
  {
    this.tabs = new ArrayList();
    this.appContext = context;
    SecurityChecker.getInstance().addListener(this);
    this.historyListener = StatusReporter.getInstance();
  }
  
  /**
   * Needs homeContainer, so it runs only from init. overScrollDayNight is true only when the
   * launcher's current URL equals, ignoring case, one of the two redirect URLs; openTabWithOptions
   * applies the opposite rule. The home tab is never added to tabs.
   */
  private void createHomeTab(Context context)
  {
    String currentUrl = null;
    if (MiniQbLauncher.getInstance() != null) {
      currentUrl = MiniQbLauncher.getInstance().getCurrentUrl();
    }
    boolean overScrollDayNight = false;
    if ((!TextUtils.isEmpty(currentUrl)) && ((currentUrl.equalsIgnoreCase(MiniQbLauncher.defaultRedirectUrl)) || (currentUrl.equalsIgnoreCase(MiniQbLauncher.redirectUrl)))) {
      overScrollDayNight = true;
    }
    this.homeTab = createTab(context, overScrollDayNight);
    this.homeContainer.setCurrentPage(this.homeTab);
  }
  
  /**
   * Uses the night drawable only when the current tab is not in day mode and its settings
   * extension reports the solar flag. The same drawable goes to the home tab, and nothing changes
   * if the resource lookup returns null.
   */
  private void applyScrollerDrawable()
  {
    if (this.currentTab != null)
    {
      Drawable scrollbarDrawable;
      if ((!this.currentTab.isDayMode()) && (this.currentTab.getSettingsExtension() != null) && (this.currentTab.getSettingsExtension().getPageSolarEnableFlag())) {
        scrollbarDrawable = ResourceUtil.getDrawable("x5_fast_scroller_nightmode");
      } else {
        scrollbarDrawable = ResourceUtil.getDrawable("x5_fast_scroller");
      }
      if ((this.currentTab != null) && (scrollbarDrawable != null))
      {
        this.currentTab.setVerticalScrollbar(scrollbarDrawable);
        if (this.homeTab != null) {
          this.homeTab.setVerticalScrollbar(scrollbarDrawable);
        }
      }
    }
  }
  
  private void showUpgradeDialog()
  {
    // Carries the page type as the position id, and the dialog reports through the mid page view's
    // update listener; openNewTab, openBackgroundTab and openTabWithOptions show it when the list
    // is full.
    Bundle extras = new Bundle();
    extras.putString("param_key_positionid", Integer.toString(MiniQbLauncher.getInstance().getWebManager().getPageType()));
    extras.putString("param_key_featureid", "MiniQB");
    extras.putString("param_key_functionid", "0106");
    DownloadManager.getInstance().showUpdateDialog(this.appContext, "升级最新版QQ浏览器", "1、支持新建更多窗口；\n2、支持多种手势操作；\n3、窗口切换速度更快，更流畅。", "立即升级", ResourceUtil.getDrawable("x5_midpage_update_dlg_banner"), false, false, "AATQB72", "AATQB73", null, extras, MiniQbLauncher.midPageView.getUpdateListener(), null, false, null);
    
    StatReporter.getInstance().reportEvent("AATQB71");
  }
  
  /**
   * Only builds and wires the tab. Callers decide where it goes in tabs and whether it is attached
   * to tabContainer.
   */
  public MiniQbWebView createTab(Context context, boolean overScrollDayNight)
  {
    this.tabIdCounter += 1;
    MiniQbWebView tab = new MiniQbWebView(context, this.webSettings, this.tabIdCounter, overScrollDayNight);
    tab.setWebCallback(this);
    tab.setDownloadListener(this);
    return tab;
  }
  
  @Override
  public Object handleMiscCall(String method, Bundle args, MiniQbWebView qbWebView)
  {
    // Only "openBrowserList" gets past this check. Calls from the home tab or from any tab other
    // than the current one are ignored.
    if ((qbWebView == this.homeTab) || (qbWebView != this.currentTab) || (!"openBrowserList".equals(method))) {
      return null;
    }
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.addCategory("android.intent.category.BROWSABLE");
    String url = null;
    try
    {
      // With null args the call throws and the exception is swallowed, so url stays null and the
      // intent is started without data.
      url = args.getString("url");
    }
    catch (Exception e) {}
    if (!TextUtils.isEmpty(url)) {
      intent.setData(Uri.parse(url));
    }
    // Tries to create a hidden folder named "." plus the package name in the public Downloads
    // directory; any failure is ignored and does not affect the intent.
    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    try
    {
      File packageDir = new File(downloadDir, "." + qbWebView.getContext().getPackageName());
      if (!packageDir.exists()) {
        packageDir.mkdir();
      }
    }
    catch (Throwable t) {}
    try
    {
      // The context may not be an activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start
      // an activity from a non-activity context; a launch failure, such as no matching handler, is
      // swallowed.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      qbWebView.getContext().startActivity(intent);
    }
    catch (Throwable t) {}
    return null;
  }
  
  @Override
  public Object handleMiscCallEx(String method, Bundle args, Object callbackObject, Object returnObject, Object x5WebViewBase, Object result, MiniQbWebView qbWebView)
  {
    // Only "onReportSecurityLevel" loads the security-level config.
    if ("onReportSecurityLevel".equals(method)) {
      SecurityController.getInstance().loadConfig(callbackObject);
    }
    return null;
  }
  
  /**
   * Calls pauseTimers on the web view base of the first tab that has one, and on only that one;
   * the home tab is not checked. With no tabs, or none with a base, it does nothing.
   */
  public void pauseAllTimers()
  {
    if (this.tabs == null) {
      return;
    }
    IX5WebViewBase webViewBase = null;
    for (int i = 0; i < this.tabs.size(); i++)
    {
      MiniQbWebView tab = this.tabs.get(i);
      if (tab != null) {
        webViewBase = tab.getWebViewBase();
      }
      if (webViewBase != null) {
        break;
      }
    }
    if (webViewBase == null) {
      return;
    }
    try
    {
      webViewBase.pauseTimers();
      return;
    }
    catch (Throwable t) {}
  }
  
  /**
   * Unlike getClosedTabIds, this does not create the set; with no set it simply returns.
   */
  public void removeClosedTab(int tabId)
  {
    if ((this.closedTabIds == null) || (!this.closedTabIds.contains(Integer.valueOf(tabId)))) {
      return;
    }
    this.closedTabIds.remove(Integer.valueOf(tabId));
  }
  
  /**
   * Tabs are matched by getSourcePosId, and tabs that are null are skipped.
   */
  public void selectTab(int tabId, boolean force)
  {
    Iterator<MiniQbWebView> iterator = getTabs().iterator();
    MidPageView midPageView = MiniQbLauncher.midPageView;
    while (iterator.hasNext())
    {
      MiniQbWebView tab = iterator.next();
      if (tab != null)
      {
        if (tab.getSourcePosId() == tabId)
        {
          // A tab that is already current is re-activated only when force is set. Every
          // non-matching tab is hidden, deactivated and detached, so at most one tab stays
          // attached.
          if ((tab != this.currentTab) || (force))
          {
            tab.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            tab.getView().setVisibility(View.VISIBLE);
            tab.activate();
            this.tabContainer.setCurrentPage(tab);
            this.currentTab = tab;
            if (midPageView != null)
            {
              midPageView.refreshNightMode();
              // A closed id shows the search bar; otherwise the URL bar is shown and the mid page
              // view is told about the switch.
              if (getClosedTabIds().contains(this.currentTab.getSourcePosId()))
              {
                MiniQbLauncher.midPageView.showSearchBar(false);
              }
              else
              {
                midPageView.showUrlBar(false);
                midPageView.onPageSwitched(this.currentTab);
              }
            }
            tab.getView().setVisibility(View.VISIBLE);
            tab.activate();
          }
        }
        else
        {
          tab.getView().setVisibility(View.INVISIBLE);
          tab.deactivate();
          this.tabContainer.removePage(tab);
        }
        tab.updateBackground();
      }
    }
    // The panel is always hidden. It is reopened only when the current tab passes isTabUrlAllowed
    // and holds a panel URL, using the debug panel URL in the debug environment.
    if (midPageView != null)
    {
      midPageView.hidePanel();
      if ((this.currentTab != null) && (isTabUrlAllowed(this.currentTab)) && (PanelUrls.isPanelUrl(this.currentTab.getUrl())))
      {
        String panelUrl = PanelUrls.panelUrl;
        if (QbConfigBridge.getInstance().isDebugEnv()) {
          panelUrl = PanelUrls.debugPanelUrl;
        }
        midPageView.forwardPanelUrl(panelUrl);
      }
      StatusReporter.getInstance().onTabSelected(this.currentTab);
    }
    // currentTab is dereferenced with no null check; if no tab matched tabId and no tab was
    // current, this throws.
    SecurityController.getInstance().handleNavigation(this.currentTab.getUrl(), SecurityController.triggerType);
  }
  
  public void openHomeTab(Context context)
  {
    // Passes appendAtEnd as true, and because the URL is the default one, no preload or disabling
    // takes place.
    openTabWithOptions(MiniQbLauncher.defaultUrl, context, true);
  }
  
  @Override
  public void onWebViewCreated(MiniQbWebView qbWebView)
  {
    // Keeps fullscreen state for new web views by hiding the chrome again and showing the button
    // that leaves fullscreen.
    if ((MiniQbLauncher.midPageView != null) && (MiniQbLauncher.midPageView.isFullscreen()))
    {
      MiniQbLauncher.midPageView.hideChrome();
      MiniQbLauncher.midPageView.showFullscreenButton();
    }
  }
  
  @Override
  public void onHistoryItemAdded(IX5WebHistoryItem item, MiniQbWebView qbWebView)
  {
    if ((qbWebView == this.homeTab) || (qbWebView != this.currentTab)) {
      return;
    }
    // openNewTab and openTabWithOptions call setEnabled(false) after queuing the default URL. The
    // first item added to a tab that is not enabled only calls enable() and returns, so that entry
    // does not set historyDirty or reach the listener.
    if (!qbWebView.isEnabled())
    {
      qbWebView.enable();
      return;
    }
    if (item != null) {
      item.getUrl();
    }
    this.historyDirty = true;
    if (this.historyListener != null) {
      this.historyListener.onItemAdded(item);
    }
  }
  
  @Override
  public void onHistoryItemChanged(IX5WebHistoryItem item, int index, MiniQbWebView qbWebView)
  {
    // A changed item reloads its URL into the mid page bar, which clears historyDirty. The
    // listener is then told the item was updated.
    if ((qbWebView == this.homeTab) || (qbWebView != this.currentTab) || (item == null)) {
      return;
    }
    if (MiniQbLauncher.midPageView != null)
    {
      MiniQbLauncher.midPageView.loadUrl(item.getUrl(), "", false);
      this.historyDirty = false;
    }
    if (this.historyListener != null) {
      this.historyListener.onItemUpdated(item);
    }
  }
  
  /**
   * Call before any open method: createHomeTab needs homeContainer, and shouldOverrideUrl needs
   * the urlHandler created here. The order of the flag assignments before createHomeTab keeps both
   * pending-load flags armed before the home tab can raise events.
   */
  public void init(IX5WebSettings webSettings, int pageType, WebContainerLayout tabContainer, WebContainerLayout homeContainer, String url)
  {
    this.webSettings = webSettings;
    this.pageType = pageType;
    this.tabContainer = tabContainer;
    this.homeContainer = homeContainer;
    this.homeLoadPending = true;
    this.pendingHomeLoad = true;
    this.urlHandler = new SchemeIntentHandler(this.appContext);
    StatusReporter.getInstance().resetAdWebview();
    createHomeTab(this.appContext);
  }
  
  @Override
  public void onLoadProgress(IX5WebViewBase webView, int progress, MiniQbWebView qbWebView)
  {
    if ((qbWebView == this.homeTab) || (qbWebView != this.currentTab)) {
      return;
    }
    MidPageView midPageView = MiniQbLauncher.midPageView;
    if ((midPageView == null) || (webView == null)) {
      return;
    }
    // Progress is ignored while the default or redirect page is loading, or when no original URL
    // is known.
    String originalUrl = webView.getOriginalUrl();
    if ((TextUtils.isEmpty(originalUrl)) || (originalUrl.equalsIgnoreCase(MiniQbLauncher.defaultUrl)) || (originalUrl.equalsIgnoreCase(MiniQbLauncher.redirectUrl))) {
      return;
    }
    midPageView.onPageSwitched(qbWebView);
    // A progress of -1 stops before the search helper is touched.
    if ((-1 == progress) || (midPageView.getSearchHelper() == null)) {
      return;
    }
    // Load state moves only from 0 to 2. For example, a state of 0 with progress 40 becomes 2,
    // while a state of 1 set by onPageCommit stays as it is.
    if (midPageView.getSearchHelper().getLoadState() != 0) {
      return;
    }
    midPageView.getSearchHelper().setLoadState((byte)2);
  }
  
  @Override
  public void onPageStarted(IX5WebViewBase webView, String url, Bitmap favicon, MiniQbWebView qbWebView)
  {
    // currentTab is only ever assigned a tab from the list or a newly opened one, never the home
    // tab, so this check also excludes the home tab.
    if ((qbWebView != this.currentTab) || (MiniQbLauncher.midPageView == null)) {
      return;
    }
    MiniQbLauncher.midPageView.onPageSwitched(qbWebView);
    // Resets the load state to 0 for the new page, but only when the last load state was not
    // already 0.
    if ((MiniQbLauncher.midPageView.getSearchHelper() != null) && (MiniQbLauncher.midPageView.getSearchHelper().getLastLoadState() != 0)) {
      MiniQbLauncher.midPageView.getSearchHelper().setLoadState((byte)0);
    }
  }
  
  @Override
  public void onPageLoadStart(IX5WebViewBase webView, String url, MiniQbWebView qbWebView)
  {
    if ((qbWebView != this.currentTab) || (MiniQbLauncher.midPageView == null)) {
      return;
    }
    MiniQbLauncher.midPageView.setSearchTextAndTitle(url);
  }
  
  public void loadUrlInTab(String url, Context context)
  {
    // A null context falls back to the home tab's context; if both are missing, nothing loads.
    // Exceptions inside are swallowed.
    if ((context == null) && (this.homeTab != null)) {
      context = this.homeTab.getContext();
    }
    if (context == null) {
      return;
    }
    try
    {
      // With no tabs yet, url is ignored and the home tab is opened instead.
      if (this.tabs.size() == 0)
      {
        openHomeTab(context);
      }
      else if (this.currentTab != null)
      {
        this.currentTab.getView().setVisibility(View.VISIBLE);
        this.currentTab.activate();
        this.currentTab.loadUrl(url);
        if (MiniQbLauncher.midPageView != null) {
          // Loading the default URL while the search bar is visible drops the tab's id from the
          // closed set instead of notifying a page switch.
          if ((MiniQbLauncher.defaultUrl.equals(url)) && (MiniQbLauncher.midPageView.isSearchBarVisible()))
          {
            int tabId = this.currentTab.getSourcePosId();
            getClosedTabIds().remove(tabId);
          }
          else
          {
            MiniQbLauncher.midPageView.onPageSwitched(this.currentTab);
          }
        }
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Unlike the other open methods, this reuses the current tab when there is one and creates a tab
   * only when none is current.
   */
  public void openNewTab(String url, Context context, boolean loadHomeFirst)
  {
    if (this.tabs.size() == 5)
    {
      showUpgradeDialog();
      return;
    }
    if (MiniQbLauncher.midPageView != null) {
      MiniQbLauncher.midPageView.hidePanel();
    }
    try
    {
      if (this.currentTab == null)
      {
        MiniQbWebView tab = createTab(context, true);
        tab.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tab.setSourcePosition(this.pageType);
        FontSizeSettings.getInstance().applyTextSize(tab);
        this.tabContainer.setCurrentPage(tab);
        this.tabs.add(tab);
        this.currentTab = tab;
      }
      // With loadHomeFirst set and a non-default target, the default page is queued first and the
      // tab is disabled so onHistoryItemAdded skips that entry. The banner download stores its
      // bitmap in snapshotBitmap only when it succeeds.
      if ((!MiniQbLauncher.defaultUrl.equals(url)) && (loadHomeFirst))
      {
        this.currentTab.loadUrl(MiniQbLauncher.defaultUrl);
        this.currentTab.setEnabled(false);
        BannerLoader.load("http://res.cdn.example/tbs/miniqb/portal/img/banner.png", null, new BannerLoader.Callback()
        {
          @Override
          public void onBannerLoaded(Bitmap banner, Object param)
          {
            if (banner != null) {
              MiniQbLauncher.snapshotBitmap = banner;
            }
          }
        });
      }
      // For page type 7, non-default URLs are loaded with the X-Q-ICON header; every other case
      // uses a plain load.
      if ((!url.equalsIgnoreCase(MiniQbLauncher.defaultUrl)) && (this.pageType == 7))
      {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Q-ICON", "1");
        this.currentTab.loadUrlWithHeaders(url, headers);
      }
      else
      {
        this.currentTab.loadUrl(url);
      }
      if (MiniQbLauncher.midPageView != null) {
        if ((MiniQbLauncher.defaultUrl.equals(url)) && (MiniQbLauncher.midPageView.isSearchBarVisible()))
        {
          int tabId = this.currentTab.getSourcePosId();
          getClosedTabIds().remove(tabId);
        }
        else
        {
          MiniQbLauncher.midPageView.onPageSwitched(this.currentTab);
        }
      }
      applyScrollerDrawable();
    }
    catch (Exception e) {}
  }
  
  /**
   * Mirrors pauseAllTimers: it resumes timers on the first web view base found in tabs only.
   */
  public void resumeAllTimers()
  {
    if (this.tabs == null) {
      return;
    }
    IX5WebViewBase webViewBase = null;
    for (int i = 0; i < this.tabs.size(); i++)
    {
      MiniQbWebView tab = this.tabs.get(i);
      if (tab != null) {
        webViewBase = tab.getWebViewBase();
      }
      if (webViewBase != null) {
        break;
      }
    }
    if (webViewBase == null) {
      return;
    }
    try
    {
      webViewBase.resumeTimers();
      return;
    }
    catch (Throwable t) {}
  }
  
  /**
   * Closes the first tab whose id matches: it is detached, removed from the list, destroyed, and
   * its id is dropped from the closed set.
   */
  public void closeTab(int tabId)
  {
    Iterator<MiniQbWebView> iterator = this.tabs.iterator();
    while (iterator.hasNext())
    {
      MiniQbWebView tab = iterator.next();
      if ((tab != null) && (tab.getSourcePosId() == tabId))
      {
        this.tabContainer.removePage(tab);
        iterator.remove();
        tab.destroy();
        removeClosedTab(tabId);
        break;
      }
    }
    // An empty list gets a fresh home-page tab. Otherwise the last tab becomes current whatever
    // was current before: closing B in [A, B, C] selects C, and force re-attaches it even if it
    // was already current.
    if (this.tabs.size() == 0)
    {
      openHomeTab(this.appContext);
      return;
    }
    this.currentTab = this.tabs.get(this.tabs.size() - 1);
    selectTab(this.currentTab.getSourcePosId(), true);
  }
  
  @Override
  public void onHistoryItemRemoved(IX5WebHistoryItem item, MiniQbWebView qbWebView)
  {
    // Like onHistoryItemAdded, this skips events from the home tab and from tabs that are not
    // current.
    if ((qbWebView == this.homeTab) || (qbWebView != this.currentTab)) {
      return;
    }
    this.historyDirty = true;
    if (this.historyListener != null) {
      this.historyListener.onItemRemoved(item);
    }
  }
  
  /**
   * Adds a tab without changing currentTab: it is attached and activated so it can start loading,
   * then hidden, deactivated and detached again.
   */
  public void openBackgroundTab(String url, Context context)
  {
    if (this.tabs.size() == 5)
    {
      showUpgradeDialog();
      return;
    }
    if (MiniQbLauncher.midPageView != null) {
      MiniQbLauncher.midPageView.hidePanel();
    }
    try
    {
      MiniQbWebView tab = createTab(context, false);
      tab.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      tab.setSourcePosition(this.pageType);
      FontSizeSettings.getInstance().applyTextSize(tab);
      tab.activate();
      this.tabContainer.setCurrentPage(tab);
      tab.getView().setVisibility(View.INVISIBLE);
      // Places the tab right after the current one, or at the end when there is no current tab or
      // it is not in the list.
      if (this.currentTab != null)
      {
        int i = this.tabs.indexOf(this.currentTab);
        if (i >= 0) {
          this.tabs.add(i + 1, tab);
        } else {
          this.tabs.add(tab);
        }
      }
      else
      {
        this.tabs.add(tab);
      }
      // A non-default target is preceded by the default page in the tab's history; this tab is not
      // disabled, unlike in openNewTab.
      if (!MiniQbLauncher.defaultUrl.equals(url)) {
        tab.loadUrl(MiniQbLauncher.defaultUrl);
      }
      tab.loadUrl(url);
      tab.deactivate();
      this.tabContainer.removePage(tab);
      return;
    }
    catch (Exception e) {}
  }
  
  public void openTabWithOptions(String url, Context context, boolean appendAtEnd)
  {
    if (this.tabs.size() == 5)
    {
      showUpgradeDialog();
      return;
    }
    if (MiniQbLauncher.midPageView != null) {
      MiniQbLauncher.midPageView.hidePanel();
    }
    // Saved before anything changes so the previous tab can be hidden and detached after the new
    // one starts loading.
    MiniQbWebView previousTab = this.currentTab;
    try
    {
      String currentUrl = null;
      if (MiniQbLauncher.getInstance() != null) {
        currentUrl = MiniQbLauncher.getInstance().getCurrentUrl();
      }
      // The reverse of createHomeTab: overScrollDayNight is false only when the launcher is on one
      // of the two redirect URLs.
      boolean overScrollDayNight = true;
      if ((!TextUtils.isEmpty(currentUrl)) && ((currentUrl.equalsIgnoreCase(MiniQbLauncher.defaultRedirectUrl)) || (currentUrl.equalsIgnoreCase(MiniQbLauncher.redirectUrl)))) {
        overScrollDayNight = false;
      }
      MiniQbWebView newTab = createTab(context, overScrollDayNight);
      newTab.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      newTab.setSourcePosition(this.pageType);
      FontSizeSettings.getInstance().applyTextSize(newTab);
      this.tabContainer.setCurrentPage(newTab);
      // When appendAtEnd is true, which is how openHomeTab calls it, the tab is appended at the
      // end rather than next to the current one.
      if ((!appendAtEnd) && (previousTab != null))
      {
        int i = this.tabs.indexOf(previousTab);
        if (i >= 0) {
          this.tabs.add(i + 1, newTab);
        } else {
          this.tabs.add(newTab);
        }
      }
      else
      {
        this.tabs.add(newTab);
      }
      this.currentTab = newTab;
      if (!MiniQbLauncher.defaultUrl.equals(url))
      {
        this.currentTab.loadUrl(MiniQbLauncher.defaultUrl);
        // The tab is disabled after the default preload only when isM57Blink is false, so on that
        // engine the preload's history entry is counted.
        if (!MiniQbLauncher.getInstance().isM57Blink()) {
          this.currentTab.setEnabled(false);
        }
      }
      this.currentTab.loadUrl(url);
      if (previousTab != null)
      {
        previousTab.getView().setVisibility(View.INVISIBLE);
        previousTab.deactivate();
        this.tabContainer.removePage(previousTab);
      }
      if (MiniQbLauncher.midPageView != null) {
        if ((MiniQbLauncher.defaultUrl.equals(url)) && (MiniQbLauncher.midPageView.isSearchBarVisible()))
        {
          int tabId = this.currentTab.getSourcePosId();
          getClosedTabIds().remove(tabId);
        }
        else
        {
          MiniQbLauncher.midPageView.onPageSwitched(this.currentTab);
        }
      }
    }
    catch (Exception e) {}
    // Outside the try block, so the scrollbar is applied even if opening failed partway.
    applyScrollerDrawable();
  }
  
  public boolean isTabUrlAllowed(MiniQbWebView tab)
  {
    if (tab != null) {
      // Checks the tab's original URL against its current URL through isUrlAllowed; a null tab
      // gives false.
      return isUrlAllowed(tab, tab.getOriginalUrl());
    }
    return false;
  }
  
  @Override
  public boolean shouldOverrideUrl(IX5WebViewBase webView, String url, MiniQbWebView qbWebView)
  {
    boolean handled = true;
    // Every URL from the home tab is consumed: the first goes into the home tab while
    // pendingHomeLoad is set, and later ones go to the current tab through loadUrlInTab.
    if (qbWebView == this.homeTab)
    {
      if (this.pendingHomeLoad)
      {
        this.homeTab.loadUrl(url);
        this.pendingHomeLoad = false;
      }
      else
      {
        loadUrlInTab(url, this.appContext);
      }
    }
    else
    {
      if (!TextUtils.isEmpty(url))
      {
        // A URL the handler intercepts, or one that is not a web URL and goes to handleScheme, is
        // consumed here. Empty or ordinary web URLs return false so the web view loads them
        // itself.
        if (this.urlHandler.handleUrl(url)) {
          return handled;
        }
        if (!UrlUtils.isWebUrl(url))
        {
          this.urlHandler.handleScheme(this.appContext, webView.getUrl(), url, 2);
          return handled;
        }
      }
      handled = false;
    }
    return handled;
  }
  
  public void destroy()
  {
    // Destroys every listed tab and then sets tabs to null; pauseAllTimers and resumeAllTimers
    // check for null and return.
    if (this.tabs != null)
    {
      int j = this.tabs.size();
      int i = 0;
      while (i < j)
      {
        MiniQbWebView tab = this.tabs.get(i);
        if (tab != null) {
          tab.destroy();
        }
        i += 1;
      }
      this.tabs.clear();
      this.tabs = null;
    }
    if (this.homeTab != null)
    {
      this.homeTab.destroy();
      this.homeTab = null;
    }
    // stopDelayedTask sets sPendingPrompt to false, and the assignment below sets it back to true,
    // so a later manager can schedule the prompt again.
    stopDelayedTask();
    SecurityController.release();
    this.securityReporter = null;
    SecurityChecker.getInstance().removeListener(this);
    sPendingPrompt = true;
    HostFilter.reset();
  }
  
  @Override
  public void onPageCommit(IX5WebViewBase webView, String url, MiniQbWebView qbWebView)
  {
    // The silent download starts only on Wi-Fi, with the config switch enabled and the user's
    // Wi-Fi update setting on, and it is checked only once per manager.
    if ((!this.firstPageFinished) && (qbWebView != this.homeTab) && (!MiniQbLauncher.defaultUrl.equals(url)))
    {
      this.firstPageFinished = true;
      boolean wifiUpdateEnabled = MidPageSettings.getUpdateQbWifiControlStatus(this.appContext);
      if ((Apn.isWifiNow()) && (MiniQbConfig.getInstance().isSilentDownloadQbEnabled()) && (wifiUpdateEnabled)) {
        BusinessEngine.getInstance().startSilentDownload(this.appContext);
      }
    }
    // The rest runs only for the current or home tab, and the historyDirty reload applies only to
    // the current tab.
    if ((qbWebView != this.currentTab) && (qbWebView != this.homeTab)) {
      return;
    }
    MidPageView midPageView = MiniQbLauncher.midPageView;
    if (midPageView == null) {
      return;
    }
    if ((this.historyDirty) && (qbWebView == this.currentTab))
    {
      midPageView.loadUrl(url, "", false);
      this.historyDirty = false;
    }
    midPageView.hideSearchPanel(true);
    // The default URL committing in either tab makes the home tab load redirectUrl, once per init.
    if ((this.homeLoadPending) && (MiniQbLauncher.defaultUrl.equals(url)))
    {
      this.homeTab.loadUrl(MiniQbLauncher.redirectUrl);
      this.homeLoadPending = false;
    }
    if (midPageView.getSearchHelper() != null) {
      midPageView.getSearchHelper().setLoadState((byte)1);
    }
    // sPendingPrompt is cleared before the mode test, so mode 1 uses up the chance without
    // scheduling anything; otherwise the task runs after 8000 ms.
    if ((sPendingPrompt) && (sPromptEnabled) && (MiniQbConfig.getInstance().isInstallBlockDlgEnabled()))
    {
      sPendingPrompt = false;
      if (midPageView.getMode() != 1)
      {
        if (sDelayedTask == null) {
          sDelayedTask = new DelayedCheckTask(this.appContext);
        }
        this.mainHandler.postDelayed(sDelayedTask, 8000L);
      }
    }
    // Uses currentTab's URL and content height even when the commit came from the home tab.
    if (HostFilter.getInstance().shouldShowTip(this.currentTab.getUrl(), this.currentTab.getContentHeight())) {
      MiniQbLauncher.midPageView.postMessageWithText(14, this.currentTab.getUrl());
    }
  }
  
  public MiniQbWebView getCurrentTab()
  {
    return this.currentTab;
  }
  
  public MiniQbWebView getHomeTab()
  {
    return this.homeTab;
  }
  
  public void refreshTab()
  {
    // Goes through the launcher's manager rather than this instance.
    TabManager manager = MiniQbLauncher.getInstance().getWebManager();
    if (manager == null) {
      return;
    }
    MiniQbWebView tab = manager.getCurrentTab();
    if (tab == null) {
      return;
    }
    // Off the redirect page, the tab reloads the default URL with a timestamp query such as
    // "?index=12345", so each refresh requests a distinct URL. The home tab then scrolls to the
    // top and the search bar is shown; on the redirect page the tab only scrolls up.
    if (!MiniQbLauncher.isRedirectUrl(tab.getUrl()))
    {
      tab.loadUrl(MiniQbLauncher.defaultUrl + "?index=" + System.currentTimeMillis());
      MiniQbWebView home = manager.getHomeTab();
      MidPageView midPageView = MiniQbLauncher.midPageView;
      if ((home == null) || (midPageView == null)) {
        return;
      }
      home.scrollPageUp(true);
      midPageView.showSearchBar(true);
      return;
    }
    tab.scrollPageUp(true);
  }
  
  public List<MiniQbWebView> getTabs()
  {
    return this.tabs;
  }
  
  public Set<Integer> getClosedTabIds()
  {
    // Created on first access, so callers never receive null.
    if (this.closedTabIds == null) {
      this.closedTabIds = new HashSet();
    }
    return this.closedTabIds;
  }
  
  public void stopDelayedTask()
  {
    // Clearing the flag stops later commits from rescheduling. Removing the callback and clearing
    // the context stop a posted task from running or from showing a prompt.
    sPendingPrompt = false;
    if (sDelayedTask != null)
    {
      this.mainHandler.removeCallbacks(sDelayedTask);
      sDelayedTask.clearContext();
    }
  }
  
  public int getPageType()
  {
    return this.pageType;
  }
  
  public boolean canGoBack()
  {
    if (this.currentTab == null) {
      return false;
    }
    return this.currentTab.hasBackHistory();
  }
  
  public boolean canGoForward()
  {
    if (this.currentTab == null) {
      return false;
    }
    return this.currentTab.hasForwardHistory();
  }
  
  @Override
  public void onFailure() {}
  
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
  {
    // This shorter variant passes no method, post data or cookie, and an empty referer.
    MiniQbLauncher.getInstance().downloadUrl(MidPageHolder.getInstance().getActivity(), url, null, null, null, contentDisposition, mimetype, contentLength, "", userAgent);
  }
  
  public void onDownloadStart(String url, String userAgent, byte[] postData, String contentDisposition, String mimeType, String filename, long contentLength, String cookie, String referer)
  {
    // The method is "post" only when postData is present; otherwise null is passed.
    MiniQbLauncher.getInstance().downloadUrl(MidPageHolder.getInstance().getActivity(), url, postData != null ? "post" : null, postData, cookie, contentDisposition, mimeType, contentLength, referer, userAgent);
  }
  
  public void onDownloadVideo(String url, long videoSize, int videoTime) {}
  
  @Override
  public void onResult(final SecurityChecker.SecurityInfo info, boolean hasNetwork)
  {
    // Cancels a result that has not run yet, so only the latest security result is acted on.
    if (this.pendingDownloadTask != null) {
      this.mainHandler.removeCallbacks(this.pendingDownloadTask);
    }
    this.pendingDownloadTask = new Runnable()
    {
      @Override
      public void run()
      {
        // For a blocked result, the page first steps back in history. After 200 ms the warning
        // page loads, so it replaces the blocked page instead of stacking on top of it. The info
        // is stored whether or not it was blocked.
        if ((info != null) && (SecurityController.getInstance().isBlockedType(info)))
        {
          if (TabManager.this.currentTab != null) {
            TabManager.this.currentTab.loadUrl(TabManager.this.backUrl);
          }
          TabManager.this.mainHandler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              if (TabManager.this.currentTab != null) {
                TabManager.this.currentTab.loadUrl(SecurityController.safeUrl);
              }
            }
          }, 200L);
        }
        SecurityController.getInstance().saveTask(info);
      }
    };
    this.mainHandler.post(this.pendingDownloadTask);
  }
  
  /**
   * Kept static and holding only a Context, so stopDelayedTask can cut it loose through
   * clearContext.
   */
  public static class DelayedCheckTask
    implements Runnable
  {
    private Context context;
    
    public DelayedCheckTask(Context context)
    {
      this.context = context;
    }
    
    public void clearContext()
    {
      this.context = null;
    }
    
    @Override
    public void run()
    {
      // Marks an update as needed when nothing has been downloaded, but calls checkUpdatePrompt
      // only while the context is still set and the mid page view is showing a dialog.
      if (TabManager.sPromptEnabled)
      {
        if (!BusinessEngine.getInstance().isDownloaded()) {
          TabManager.sUpdateNeeded = true;
        }
        if ((this.context != null) && (MiniQbLauncher.midPageView != null) && (MiniQbLauncher.midPageView.isDialogShowing())) {
          MiniQbLauncher.midPageView.checkUpdatePrompt(this.context);
        }
      }
    }
  }
}
