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

public class TabManager
  implements WebViewCallback, DownloadListener, SecurityChecker.SecurityCallback
{
  public static boolean sPromptEnabled = true;
  public static boolean sPendingPrompt = true;
  public static boolean sUpdateNeeded = false;
  private static DelayedCheckTask sDelayedTask;
  private Context appContext;
  private WebContainerLayout tabListener = null;
  private WebContainerLayout tabSwitchListener = null;
  private IX5WebSettings webSettings = null;
  private List<MiniQbWebView> tabs;
  private MiniQbWebView currentTab;
  private MiniQbWebView homeTab = null;
  private Set<Integer> closedTabIds;
  private boolean firstPageFinished = false;
  private int pageType;
  private volatile int tabIdCounter = 100;
  private boolean homeLoadPending = false;
  private SchemeIntentHandler urlHandler = null;
  private boolean pendingHomeLoad = false;
  private boolean historyDirty = false;
  private SecurityController securityReporter = null;
  private Runnable pendingDownloadTask = null;
  Handler mainHandler = new Handler(Looper.getMainLooper());
  private String backUrl = "javascript:window.history.back();";
  
  private HistoryItemListener historyListener = null;
  
  private boolean isUrlAllowed(MiniQbWebView paramMiniQbWebView, String paramString)
  {
    // Returns true when reporting is off, or when the tab or the URL is missing. It returns false
    // only when the tab's entry URL is set and matches the given URL.
    if ((StatusReporter.getInstance().isEnabled()) && (paramMiniQbWebView != null) && (!TextUtils.isEmpty(paramString)))
    {
      String entryUrl = paramMiniQbWebView.getCurrentUrl();
      return (TextUtils.isEmpty(entryUrl)) || (!UrlUtils.matches(entryUrl, paramString));
    }
    return true;
  }
  
  public TabManager(Context paramContext)
  {
    this.tabs = new ArrayList();
    this.appContext = paramContext;
    SecurityChecker.getInstance().addListener(this);
    this.historyListener = StatusReporter.getInstance();
  }
  
  private void createHomeTab(Context paramContext)
  {
    String str = null;
    if (MiniQbLauncher.getInstance() != null) {
      str = MiniQbLauncher.getInstance().getCurrentUrl();
    }
    boolean bool = false;
    // The home tab gets true only when the launcher is currently on one of the two redirect URLs,
    // compared case-insensitively.
    if ((!TextUtils.isEmpty(str)) && ((str.equalsIgnoreCase(MiniQbLauncher.defaultRedirectUrl)) || (str.equalsIgnoreCase(MiniQbLauncher.redirectUrl)))) {
      bool = true;
    }
    this.homeTab = createTab(paramContext, bool);
    this.tabSwitchListener.setCurrentPage(this.homeTab);
  }
  
  private void applyScrollerDrawable()
  {
    if (this.currentTab != null)
    {
      Drawable localDrawable;
      // The night-mode scroller is used only when the tab is not in day mode and the page-solar
      // flag is set. The home tab always gets the same drawable as the current tab.
      if ((!this.currentTab.isDayMode()) && (this.currentTab.getSettingsExtension2() != null) && (this.currentTab.getSettingsExtension2().getPageSolarEnableFlag())) {
        localDrawable = ResourceUtil.getDrawable("x5_fast_scroller_nightmode");
      } else {
        localDrawable = ResourceUtil.getDrawable("x5_fast_scroller");
      }
      if ((this.currentTab != null) && (localDrawable != null))
      {
        this.currentTab.setVerticalScrollbar(localDrawable);
        if (this.homeTab != null) {
          this.homeTab.setVerticalScrollbar(localDrawable);
        }
      }
    }
  }
  
  private void showUpgradeDialog()
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("param_key_positionid", Integer.toString(MiniQbLauncher.getInstance().getWebManager().getPageType()));
    localBundle.putString("param_key_featureid", "MiniQB");
    localBundle.putString("param_key_functionid", "0106");
    DownloadManager.getInstance().showUpdateDialog(this.appContext, "升级最新版QQ浏览器", "1、支持新建更多窗口；\n2、支持多种手势操作；\n3、窗口切换速度更快，更流畅。", "立即升级", ResourceUtil.getDrawable("x5_midpage_update_dlg_banner"), false, false, "AATQB72", "AATQB73", null, localBundle, MiniQbLauncher.midPageView.getUpdateListener(), null, false, null);
    
    StatReporter.getInstance().reportEvent("AATQB71");
  }
  
  public MiniQbWebView createTab(Context paramContext, boolean paramBoolean)
  {
    // The id is bumped before use, so the first tab gets 101. Ids are never reused within one
    // manager, even after a tab closes.
    this.tabIdCounter += 1;
    MiniQbWebView localMiniQbWebView = new MiniQbWebView(paramContext, this.webSettings, this.tabIdCounter, paramBoolean);
    localMiniQbWebView.setWebCallback(this);
    localMiniQbWebView.setDownloadListener(this);
    return localMiniQbWebView;
  }
  
  @Override
  public Object handleMiscCall(String paramString, Bundle paramBundle, MiniQbWebView paramMiniQbWebView)
  {
    // Only "openBrowserList" gets past this check. Calls from the home tab or from any tab other
    // than the current one are ignored.
    if ((paramMiniQbWebView == this.homeTab) || (paramMiniQbWebView != this.currentTab) || (!"openBrowserList".equals(paramString))) {
      return null;
    }
    Intent localIntent = new Intent("android.intent.action.VIEW");
    localIntent.addCategory("android.intent.category.BROWSABLE");
    String str = null;
    try
    {
      str = paramBundle.getString("url");
    }
    catch (Exception localException) {}
    if (!TextUtils.isEmpty(str)) {
      localIntent.setData(Uri.parse(str));
    }
    File localDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    try
    {
      File localFile = new File(localDownloadDir, "." + paramMiniQbWebView.getContext2().getPackageName());
      if (!localFile.exists()) {
        localFile.mkdir();
      }
    }
    catch (Throwable localThrowable) {}
    try
    {
      localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      paramMiniQbWebView.getContext2().startActivity(localIntent);
    }
    catch (Throwable localThrowable) {}
    return null;
  }
  
  @Override
  public Object handleMiscCallEx(String paramString, Bundle paramBundle, Object paramObject1, Object paramObject2, Object paramObject3, Object paramObject4, MiniQbWebView paramMiniQbWebView)
  {
    // Only "onReportSecurityLevel" loads the security-level config.
    if ("onReportSecurityLevel".equals(paramString)) {
      SecurityController.getInstance().loadConfig(paramObject1);
    }
    return null;
  }
  
  public void pauseAllTimers()
  {
    if (this.tabs == null) {
      return;
    }
    IX5WebViewBase localIX5WebViewBase = null;
    // Stops at the first tab that has a web view base and pauses timers through it alone. The
    // pause is not applied tab by tab, so one base is enough; if no tab has one, nothing happens.
    for (int i = 0; i < this.tabs.size(); i++)
    {
      MiniQbWebView localMiniQbWebView = (MiniQbWebView)this.tabs.get(i);
      if (localMiniQbWebView != null) {
        localIX5WebViewBase = localMiniQbWebView.getWebViewBase();
      }
      if (localIX5WebViewBase != null) {
        break;
      }
    }
    if (localIX5WebViewBase == null) {
      return;
    }
    try
    {
      localIX5WebViewBase.pauseTimers();
      return;
    }
    catch (Throwable localThrowable) {}
  }
  
  public void removeClosedTab(int paramInt)
  {
    if ((this.closedTabIds == null) || (!this.closedTabIds.contains(Integer.valueOf(paramInt)))) {
      return;
    }
    this.closedTabIds.remove(Integer.valueOf(paramInt));
  }
  
  public void selectTab(int paramInt, boolean paramBoolean)
  {
    Iterator<MiniQbWebView> localIterator = getTabs().iterator();
    MidPageView localMidPageView = MiniQbLauncher.midPageView;
    while (localIterator.hasNext())
    {
      MiniQbWebView localMiniQbWebView = (MiniQbWebView)localIterator.next();
      if (localMiniQbWebView != null)
      {
        if (localMiniQbWebView.getSourcePosId() == paramInt)
        {
          // A tab that is already current is re-activated only when paramBoolean forces it. Every
          // non-matching tab is hidden, deactivated and detached, so at most one tab stays
          // attached.
          if ((localMiniQbWebView != this.currentTab) || (paramBoolean))
          {
            localMiniQbWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            localMiniQbWebView.getView().setVisibility(0);
            localMiniQbWebView.activate();
            this.tabListener.setCurrentPage(localMiniQbWebView);
            this.currentTab = localMiniQbWebView;
            if (localMidPageView != null)
            {
              localMidPageView.refreshNightMode();
              // Ids in the closed set show the search bar. Other tabs show the URL bar and refresh
              // the mid page for the tab.
              if (getClosedTabIds().contains(this.currentTab.getSourcePosId()))
              {
                MiniQbLauncher.midPageView.showSearchBar(false);
              }
              else
              {
                localMidPageView.showUrlBar(false);
                localMidPageView.onPageSwitched(this.currentTab);
              }
            }
            localMiniQbWebView.getView().setVisibility(0);
            localMiniQbWebView.activate();
          }
        }
        else
        {
          localMiniQbWebView.getView().setVisibility(4);
          localMiniQbWebView.deactivate();
          this.tabListener.removePage(localMiniQbWebView);
        }
        localMiniQbWebView.updateBackground();
      }
    }
    if (localMidPageView != null)
    {
      localMidPageView.hidePanel();
      // The panel URL is forwarded only when the current tab's original URL passes isUrlAllowed
      // and its current URL is a panel URL. In a debug environment the debug panel URL is used.
      if ((this.currentTab != null) && (isTabUrlAllowed(this.currentTab)) && (PanelUrls.isPanelUrl(this.currentTab.getUrl())))
      {
        String str = PanelUrls.panelUrl;
        if (QbConfigBridge.getInstance().isDebugEnv()) {
          str = PanelUrls.debugPanelUrl;
        }
        localMidPageView.forwardPanelUrl(str);
      }
      StatusReporter.getInstance().onTabSelected(this.currentTab);
    }
    // currentTab is dereferenced with no null check; if no tab matched paramInt and no tab was
    // current, this throws.
    SecurityController.getInstance().handleNavigation(this.currentTab.getUrl(), SecurityController.triggerType);
  }
  
  public void openHomeTab(Context paramContext)
  {
    openTabWithOptions(MiniQbLauncher.defaultUrl, paramContext, true);
  }
  
  @Override
  public void onWebViewCreated(MiniQbWebView paramMiniQbWebView)
  {
    if ((MiniQbLauncher.midPageView != null) && (MiniQbLauncher.midPageView.isFullscreen()))
    {
      MiniQbLauncher.midPageView.hideChrome();
      MiniQbLauncher.midPageView.showFullscreenButton();
    }
  }
  
  @Override
  public void onHistoryItemAdded(IX5WebHistoryItem paramIX5WebHistoryItem, MiniQbWebView paramMiniQbWebView)
  {
    // History callbacks only count for the visible non-home tab. The first item after a tab was
    // disabled only re-enables it and is not reported.
    if ((paramMiniQbWebView == this.homeTab) || (paramMiniQbWebView != this.currentTab)) {
      return;
    }
    if (!paramMiniQbWebView.isEnabled())
    {
      paramMiniQbWebView.enable();
      return;
    }
    if (paramIX5WebHistoryItem != null) {
      paramIX5WebHistoryItem.getUrl();
    }
    this.historyDirty = true;
    if (this.historyListener != null) {
      this.historyListener.onItemAdded(paramIX5WebHistoryItem);
    }
  }
  
  @Override
  public void onHistoryItemChanged(IX5WebHistoryItem paramIX5WebHistoryItem, int paramInt, MiniQbWebView paramMiniQbWebView)
  {
    // A changed item reloads its URL into the mid page bar, which clears historyDirty. The
    // listener is then told the item was updated.
    if ((paramMiniQbWebView == this.homeTab) || (paramMiniQbWebView != this.currentTab) || (paramIX5WebHistoryItem == null)) {
      return;
    }
    if (MiniQbLauncher.midPageView != null)
    {
      MiniQbLauncher.midPageView.loadUrl(paramIX5WebHistoryItem.getUrl(), "", false);
      this.historyDirty = false;
    }
    if (this.historyListener != null) {
      this.historyListener.onItemUpdated(paramIX5WebHistoryItem);
    }
  }
  
  public void init(IX5WebSettings paramIX5WebSettings, int paramInt, WebContainerLayout paramWebContainerLayout1, WebContainerLayout paramWebContainerLayout2, String paramString)
  {
    this.webSettings = paramIX5WebSettings;
    this.pageType = paramInt;
    this.tabListener = paramWebContainerLayout1;
    this.tabSwitchListener = paramWebContainerLayout2;
    this.homeLoadPending = true;
    this.pendingHomeLoad = true;
    this.urlHandler = new SchemeIntentHandler(this.appContext);
    StatusReporter.getInstance().resetAdWebview();
    createHomeTab(this.appContext);
  }
  
  @Override
  public void onLoadProgress(IX5WebViewBase paramIX5WebViewBase, int paramInt, MiniQbWebView paramMiniQbWebView)
  {
    if ((paramMiniQbWebView == this.homeTab) || (paramMiniQbWebView != this.currentTab)) {
      return;
    }
    MidPageView localMidPageView = MiniQbLauncher.midPageView;
    if ((localMidPageView == null) || (paramIX5WebViewBase == null)) {
      return;
    }
    String originalUrl = paramIX5WebViewBase.getOriginalUrl();
    // Progress on the home, redirect or empty URL leaves the mid page untouched. The search helper
    // moves from state 0 to 2 only once, and never for progress -1.
    if ((TextUtils.isEmpty(originalUrl)) || (originalUrl.equalsIgnoreCase(MiniQbLauncher.defaultUrl)) || (originalUrl.equalsIgnoreCase(MiniQbLauncher.redirectUrl))) {
      return;
    }
    localMidPageView.onPageSwitched(paramMiniQbWebView);
    if ((-1 == paramInt) || (localMidPageView.getSearchHelper() == null)) {
      return;
    }
    if (localMidPageView.getSearchHelper().getLoadState() != 0) {
      return;
    }
    localMidPageView.getSearchHelper().setLoadState((byte)2);
  }
  
  @Override
  public void onPageStarted(IX5WebViewBase paramIX5WebViewBase, String paramString, Bitmap paramBitmap, MiniQbWebView paramMiniQbWebView)
  {
    if ((paramMiniQbWebView != this.currentTab) || (MiniQbLauncher.midPageView == null)) {
      return;
    }
    MiniQbLauncher.midPageView.onPageSwitched(paramMiniQbWebView);
    if ((MiniQbLauncher.midPageView.getSearchHelper() != null) && (MiniQbLauncher.midPageView.getSearchHelper().getLastLoadState() != 0)) {
      MiniQbLauncher.midPageView.getSearchHelper().setLoadState((byte)0);
    }
  }
  
  @Override
  public void onPageLoadStart(IX5WebViewBase paramIX5WebViewBase, String paramString, MiniQbWebView paramMiniQbWebView)
  {
    if ((paramMiniQbWebView != this.currentTab) || (MiniQbLauncher.midPageView == null)) {
      return;
    }
    MiniQbLauncher.midPageView.setSearchTextAndTitle(paramString);
  }
  
  public void loadUrlInTab(String paramString, Context paramContext)
  {
    if ((paramContext == null) && (this.homeTab != null)) {
      paramContext = this.homeTab.getContext2();
    }
    if (paramContext == null) {
      return;
    }
    try
    {
      // With no tabs yet, paramString is ignored and the home tab is opened instead.
      if (this.tabs.size() == 0)
      {
        openHomeTab(paramContext);
      }
      else if (this.currentTab != null)
      {
        this.currentTab.getView().setVisibility(0);
        this.currentTab.activate();
        this.currentTab.loadUrl(paramString);
        if (MiniQbLauncher.midPageView != null) {
          if ((MiniQbLauncher.defaultUrl.equals(paramString)) && (MiniQbLauncher.midPageView.isSearchBarVisible()))
          {
            int i = this.currentTab.getSourcePosId();
            // The primitive int is auto-boxed to an Integer and removed as a set element, not by
            // position.
            getClosedTabIds().remove(i);
          }
          else
          {
            MiniQbLauncher.midPageView.onPageSwitched(this.currentTab);
          }
        }
      }
    }
    catch (Exception localException) {}
  }
  
  public void openNewTab(String paramString, Context paramContext, boolean paramBoolean)
  {
    // Five open tabs is the cap. The upgrade dialog is shown instead of a sixth tab and nothing
    // else changes. The check is exact equality, so a list that somehow grew past five would not
    // be stopped here.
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
        MiniQbWebView localMiniQbWebView = createTab(paramContext, true);
        localMiniQbWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        localMiniQbWebView.setSourcePosition(this.pageType);
        FontSizeSettings.getInstance().applyTextSize(localMiniQbWebView);
        this.tabListener.setCurrentPage(localMiniQbWebView);
        this.tabs.add(localMiniQbWebView);
        this.currentTab = localMiniQbWebView;
      }
      // For a non-home URL, the home URL is loaded first and the tab is disabled. onItemAdded
      // re-enables it on the first history item and skips reporting that item, so the home page
      // sits beneath the target in back history without being recorded.
      if ((!MiniQbLauncher.defaultUrl.equals(paramString)) && (paramBoolean))
      {
        this.currentTab.loadUrl(MiniQbLauncher.defaultUrl);
        this.currentTab.setEnabled(false);
        BannerLoader.load("http://res.cdn.example/tbs/miniqb/portal/img/banner.png", null, new BannerLoader.Callback()
        {
          @Override
          public void onBannerLoaded(Bitmap paramAnonymousBitmap, Object paramAnonymousObject)
          {
            if (paramAnonymousBitmap != null) {
              MiniQbLauncher.snapshotBitmap = paramAnonymousBitmap;
            }
          }
        });
      }
      // Page type 7 sends an extra X-Q-ICON header, but only for non-home URLs.
      if ((!paramString.equalsIgnoreCase(MiniQbLauncher.defaultUrl)) && (this.pageType == 7))
      {
        Map<String, String> localMap = new HashMap<>();
        localMap.put("X-Q-ICON", "1");
        this.currentTab.loadUrlWithHeaders(paramString, localMap);
      }
      else
      {
        this.currentTab.loadUrl(paramString);
      }
      if (MiniQbLauncher.midPageView != null) {
        if ((MiniQbLauncher.defaultUrl.equals(paramString)) && (MiniQbLauncher.midPageView.isSearchBarVisible()))
        {
          int i = this.currentTab.getSourcePosId();
          getClosedTabIds().remove(i);
        }
        else
        {
          MiniQbLauncher.midPageView.onPageSwitched(this.currentTab);
        }
      }
      applyScrollerDrawable();
    }
    catch (Exception localException) {}
  }
  
  public void resumeAllTimers()
  {
    if (this.tabs == null) {
      return;
    }
    IX5WebViewBase localIX5WebViewBase = null;
    // Mirrors pauseAllTimers: resumes through the first available web view base. If no tab has a
    // base, the timers stay as they were.
    for (int i = 0; i < this.tabs.size(); i++)
    {
      MiniQbWebView localMiniQbWebView = (MiniQbWebView)this.tabs.get(i);
      if (localMiniQbWebView != null) {
        localIX5WebViewBase = localMiniQbWebView.getWebViewBase();
      }
      if (localIX5WebViewBase != null) {
        break;
      }
    }
    if (localIX5WebViewBase == null) {
      return;
    }
    try
    {
      localIX5WebViewBase.resumeTimers();
      return;
    }
    catch (Throwable localThrowable) {}
  }
  
  public void closeTab(int paramInt)
  {
    Iterator<MiniQbWebView> localIterator = this.tabs.iterator();
    while (localIterator.hasNext())
    {
      MiniQbWebView localMiniQbWebView = (MiniQbWebView)localIterator.next();
      if ((localMiniQbWebView != null) && (localMiniQbWebView.getSourcePosId() == paramInt))
      {
        this.tabListener.removePage(localMiniQbWebView);
        localIterator.remove();
        localMiniQbWebView.destroy();
        removeClosedTab(paramInt);
        break;
      }
    }
    // Closing the final tab never leaves the manager empty: a fresh home tab is opened straight
    // away.
    if (this.tabs.size() == 0)
    {
      openHomeTab(this.appContext);
      return;
    }
    // After a close, the last tab in the list becomes current, not a neighbour of the closed one.
    // Passing true to selectTab forces a full re-activation even if that tab was already current.
    this.currentTab = ((MiniQbWebView)this.tabs.get(this.tabs.size() - 1));
    selectTab(this.currentTab.getSourcePosId(), true);
  }
  
  @Override
  public void onHistoryItemRemoved(IX5WebHistoryItem paramIX5WebHistoryItem, MiniQbWebView paramMiniQbWebView)
  {
    if ((paramMiniQbWebView == this.homeTab) || (paramMiniQbWebView != this.currentTab)) {
      return;
    }
    this.historyDirty = true;
    if (this.historyListener != null) {
      this.historyListener.onItemRemoved(paramIX5WebHistoryItem);
    }
  }
  
  public void openBackgroundTab(String paramString, Context paramContext)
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
      MiniQbWebView localMiniQbWebView = createTab(paramContext, false);
      localMiniQbWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      localMiniQbWebView.setSourcePosition(this.pageType);
      FontSizeSettings.getInstance().applyTextSize(localMiniQbWebView);
      localMiniQbWebView.activate();
      this.tabListener.setCurrentPage(localMiniQbWebView);
      localMiniQbWebView.getView().setVisibility(4);
      if (this.currentTab != null)
      {
        // Background and non-forced tabs are inserted right after the current tab. If the current
        // tab is no longer in the list, the new tab is appended instead.
        int i = this.tabs.indexOf(this.currentTab);
        if (i >= 0) {
          this.tabs.add(i + 1, localMiniQbWebView);
        } else {
          this.tabs.add(localMiniQbWebView);
        }
      }
      else
      {
        this.tabs.add(localMiniQbWebView);
      }
      // Same pattern as openNewTab: the home page is queued first so that back navigation from the
      // new page lands on it.
      if (!MiniQbLauncher.defaultUrl.equals(paramString)) {
        localMiniQbWebView.loadUrl(MiniQbLauncher.defaultUrl);
      }
      localMiniQbWebView.loadUrl(paramString);
      // The tab is briefly set as current page so it gets attached and laid out, then detached and
      // left hidden and inactive. The visible tab does not change.
      localMiniQbWebView.deactivate();
      this.tabListener.removePage(localMiniQbWebView);
      return;
    }
    catch (Exception localException) {}
  }
  
  public void openTabWithOptions(String paramString, Context paramContext, boolean paramBoolean)
  {
    if (this.tabs.size() == 5)
    {
      showUpgradeDialog();
      return;
    }
    if (MiniQbLauncher.midPageView != null) {
      MiniQbLauncher.midPageView.hidePanel();
    }
    MiniQbWebView localMiniQbWebView1 = this.currentTab;
    try
    {
      String str1 = null;
      if (MiniQbLauncher.getInstance() != null) {
        str1 = MiniQbLauncher.getInstance().getCurrentUrl();
      }
      // The flag is the inverse of the one used in createHomeTab: a user tab is created with false
      // while the launcher is on a redirect URL, and with true otherwise.
      boolean bool = true;
      if ((!TextUtils.isEmpty(str1)) && ((str1.equalsIgnoreCase(MiniQbLauncher.defaultRedirectUrl)) || (str1.equalsIgnoreCase(MiniQbLauncher.redirectUrl)))) {
        bool = false;
      }
      MiniQbWebView localMiniQbWebView2 = createTab(paramContext, bool);
      localMiniQbWebView2.getView().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      localMiniQbWebView2.setSourcePosition(this.pageType);
      FontSizeSettings.getInstance().applyTextSize(localMiniQbWebView2);
      this.tabListener.setCurrentPage(localMiniQbWebView2);
      // When paramBoolean is true, which is how openHomeTab calls it, the tab is appended at the
      // end rather than next to the current one.
      if ((!paramBoolean) && (localMiniQbWebView1 != null))
      {
        int i = this.tabs.indexOf(localMiniQbWebView1);
        if (i >= 0) {
          this.tabs.add(i + 1, localMiniQbWebView2);
        } else {
          this.tabs.add(localMiniQbWebView2);
        }
      }
      else
      {
        this.tabs.add(localMiniQbWebView2);
      }
      this.currentTab = localMiniQbWebView2;
      if (!MiniQbLauncher.defaultUrl.equals(paramString))
      {
        this.currentTab.loadUrl(MiniQbLauncher.defaultUrl);
        // Disabling the tab until its first history item arrives is skipped on the M57 Blink core.
        if (!MiniQbLauncher.getInstance().isM57Blink()) {
          this.currentTab.setEnabled(false);
        }
      }
      this.currentTab.loadUrl(paramString);
      // The previous tab is hidden and detached only after the new one has started loading, so the
      // container is never left without a page.
      if (localMiniQbWebView1 != null)
      {
        localMiniQbWebView1.getView().setVisibility(4);
        localMiniQbWebView1.deactivate();
        this.tabListener.removePage(localMiniQbWebView1);
      }
      if (MiniQbLauncher.midPageView != null) {
        if ((MiniQbLauncher.defaultUrl.equals(paramString)) && (MiniQbLauncher.midPageView.isSearchBarVisible()))
        {
          int i = this.currentTab.getSourcePosId();
          getClosedTabIds().remove(i);
        }
        else
        {
          MiniQbLauncher.midPageView.onPageSwitched(this.currentTab);
        }
      }
    }
    catch (Exception localException) {}
    applyScrollerDrawable();
  }
  
  public boolean isTabUrlAllowed(MiniQbWebView paramMiniQbWebView)
  {
    if (paramMiniQbWebView != null) {
      return isUrlAllowed(paramMiniQbWebView, paramMiniQbWebView.getOriginalUrl());
    }
    return false;
  }
  
  @Override
  public boolean shouldOverrideUrl(IX5WebViewBase paramIX5WebViewBase, String paramString, MiniQbWebView paramMiniQbWebView)
  {
    boolean bool = true;
    // The first URL the home tab tries to open is loaded inside the home tab itself. Every later
    // URL from the home tab is redirected into the current user tab, and returning true stops the
    // home tab from navigating.
    if (paramMiniQbWebView == this.homeTab)
    {
      if (this.pendingHomeLoad)
      {
        this.homeTab.loadUrl(paramString);
        this.pendingHomeLoad = false;
      }
      else
      {
        loadUrlInTab(paramString, this.appContext);
      }
    }
    else
    {
      if (!TextUtils.isEmpty(paramString))
      {
        // A URL the handler intercepts, or one that is not a web URL and goes to handleScheme, is
        // consumed here. Empty or ordinary web URLs return false so the web view loads them
        // itself.
        if (this.urlHandler.handleUrl(paramString)) {
          return bool;
        }
        if (!UrlUtils.isWebUrl(paramString))
        {
          this.urlHandler.handleScheme(this.appContext, paramIX5WebViewBase.getUrl(), paramString, 2);
          return bool;
        }
      }
      bool = false;
    }
    return bool;
  }
  
  public void destroy()
  {
    if (this.tabs != null)
    {
      int j = this.tabs.size();
      int i = 0;
      while (i < j)
      {
        MiniQbWebView localMiniQbWebView = (MiniQbWebView)this.tabs.get(i);
        if (localMiniQbWebView != null) {
          localMiniQbWebView.destroy();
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
    stopDelayedTask();
    SecurityController.release();
    this.securityReporter = null;
    SecurityChecker.getInstance().removeListener(this);
    sPendingPrompt = true;
    HostFilter.reset();
  }
  
  @Override
  public void onPageCommit(IX5WebViewBase paramIX5WebViewBase, String paramString, MiniQbWebView paramMiniQbWebView)
  {
    // Runs once per manager, on the first commit of a non-home page in any tab. Silent download
    // starts only when on Wi-Fi, the config allows it and the user's Wi-Fi setting is on.
    if ((!this.firstPageFinished) && (paramMiniQbWebView != this.homeTab) && (!MiniQbLauncher.defaultUrl.equals(paramString)))
    {
      this.firstPageFinished = true;
      boolean bool = MidPageSettings.getUpdateQbWifiControlStatus(this.appContext);
      if ((Apn.isWifiNow()) && (MiniQbConfig.getInstance().isSilentDownloadQbEnabled()) && (bool)) {
        BusinessEngine.getInstance().startSilentDownload(this.appContext);
      }
    }
    // The rest only concerns the visible tab or the home tab; commits in background tabs stop
    // here.
    if ((paramMiniQbWebView != this.currentTab) && (paramMiniQbWebView != this.homeTab)) {
      return;
    }
    MidPageView localMidPageView = MiniQbLauncher.midPageView;
    if (localMidPageView == null) {
      return;
    }
    if ((this.historyDirty) && (paramMiniQbWebView == this.currentTab))
    {
      localMidPageView.loadUrl(paramString, "", false);
      this.historyDirty = false;
    }
    localMidPageView.hideSearchPanel(true);
    // When the home page first commits, the home tab moves on to the redirect URL, one time only,
    // as armed by init.
    if ((this.homeLoadPending) && (MiniQbLauncher.defaultUrl.equals(paramString)))
    {
      this.homeTab.loadUrl(MiniQbLauncher.redirectUrl);
      this.homeLoadPending = false;
    }
    if (localMidPageView.getSearchHelper() != null) {
      localMidPageView.getSearchHelper().setLoadState((byte)1);
    }
    // The install prompt is scheduled once. Both stopDelayedTask and this block clear
    // sPendingPrompt, and destroy sets it back to true. The task is skipped when the mid page is
    // in mode 1 and runs 8 seconds after the commit.
    if ((sPendingPrompt) && (sPromptEnabled) && (MiniQbConfig.getInstance().isInstallBlockDlgEnabled()))
    {
      sPendingPrompt = false;
      if (localMidPageView.getMode() != 1)
      {
        if (sDelayedTask == null) {
          sDelayedTask = new DelayedCheckTask(this.appContext);
        }
        this.mainHandler.postDelayed(sDelayedTask, 8000L);
      }
    }
    // Uses currentTab even when the commit came from the home tab, so currentTab must be non-null
    // by this point.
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
    TabManager localTabManager = MiniQbLauncher.getInstance().getWebManager();
    if (localTabManager == null) {
      return;
    }
    MiniQbWebView localMiniQbWebView = localTabManager.getCurrentTab();
    if (localMiniQbWebView == null) {
      return;
    }
    if (!MiniQbLauncher.isRedirectUrl(localMiniQbWebView.getUrl()))
    {
      // A timestamp query forces a real reload of the home URL instead of a cached no-op, for
      // example ?index=1700000000000.
      localMiniQbWebView.loadUrl(MiniQbLauncher.defaultUrl + "?index=" + System.currentTimeMillis());
      MiniQbWebView localHomeTab = localTabManager.getHomeTab();
      MidPageView localMidPageView = MiniQbLauncher.midPageView;
      if ((localHomeTab == null) || (localMidPageView == null)) {
        return;
      }
      localHomeTab.scrollPageUp(true);
      localMidPageView.showSearchBar(true);
      return;
    }
    localMiniQbWebView.scrollPageUp(true);
  }
  
  public List<MiniQbWebView> getTabs()
  {
    return this.tabs;
  }
  
  /**
   * Created lazily, so callers always get a non-null, shared, mutable set.
   */
  public Set<Integer> getClosedTabIds()
  {
    if (this.closedTabIds == null) {
      this.closedTabIds = new HashSet();
    }
    return this.closedTabIds;
  }
  
  public void stopDelayedTask()
  {
    // This also cancels a prompt that has not been scheduled yet. The shared static task's context
    // is cleared, so a run already in flight skips the prompt.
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
  
  public void onDownloadStart(String paramString1, String paramString2, String paramString3, String paramString4, long paramLong)
  {
    MiniQbLauncher.getInstance().downloadUrl(MidPageHolder.getInstance().getActivity(), paramString1, null, null, null, paramString3, paramString4, paramLong, "", paramString2);
  }
  
  public void onDownloadStart(String paramString1, String paramString2, byte[] paramArrayOfByte, String paramString3, String paramString4, String paramString5, long paramLong, String paramString6, String paramString7)
  {
    MiniQbLauncher.getInstance().downloadUrl(MidPageHolder.getInstance().getActivity(), paramString1, paramArrayOfByte != null ? "post" : null, paramArrayOfByte, paramString6, paramString3, paramString4, paramLong, paramString7, paramString2);
  }
  
  public void onDownloadVideo(String paramString, long paramLong, int paramInt) {}
  
  @Override
  public void onResult(final SecurityChecker.SecurityInfo paramSecurityInfo, boolean paramBoolean)
  {
    // Only the latest security result is acted on; a queued check that has not run yet is dropped.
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
        if ((paramSecurityInfo != null) && (SecurityController.getInstance().isBlockedType(paramSecurityInfo)))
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
        SecurityController.getInstance().saveTask(paramSecurityInfo);
      }
    };
    this.mainHandler.post(this.pendingDownloadTask);
  }
  
  public static class DelayedCheckTask
    implements Runnable
  {
    private Context context;
    
    public DelayedCheckTask(Context paramContext)
    {
      this.context = paramContext;
    }
    
    public void clearContext()
    {
      this.context = null;
    }
    
    @Override
    public void run()
    {
      // The upgrade flag is set even when no dialog is showing. The prompt needs a live context, a
      // mid page and a dialog that is currently showing.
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
