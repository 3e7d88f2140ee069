/*
 * Wraps one X5 web view obtained from the launcher's web view wrapper and wires it into the mini
 * browser. init creates the view and hooks the scroll and long-click listeners. setupWebView then
 * installs the history, chrome and client classes, rewrites the user agent, applies settings, sets
 * the day or night background and adds the over-scroll logos. Page events reported back by those
 * client classes update the shared PageState and are forwarded to the one WebViewCallback given to
 * setWebCallback. Toolbar, bounds and over-scroll changes go to the launcher's mid-page session.
 * If the wrapper is absent or returns no view, webView stays null, and the methods that null-check
 * it return null, false or 0.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.tencent.mtt.miniqb.base.ui.jsextension.JsMiniQBExtensions;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.menu2.LongClickHandler;
import com.tencent.mtt.miniqb.base.ui.menu2.X5SelectionView;
import com.tencent.mtt.miniqb.base.ui.suggest.PageState;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.DisplayMonitor;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.SourceReporter;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.StatusReporter;
import com.tencent.mtt.miniqb.base.ui.webclient.ChromeClient;
import com.tencent.mtt.miniqb.base.ui.webclient.ChromeClientExtension;
import com.tencent.mtt.miniqb.base.ui.webclient.HistoryClient;
import com.tencent.mtt.miniqb.base.ui.webclient.WebViewClient;
import com.tencent.mtt.miniqb.base.ui.webclient.WebViewClientExtension;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;
import com.tencent.mtt.miniqb.basemodule.ui.logo.CalledLogoDrawable;
import com.tencent.mtt.miniqb.basemodule.ui.logo.OverscrollLogoDrawable;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.InputStream;
import java.util.Map;

public class MiniQbWebView
  implements X5SelectionView.PositionProvider
{
  /**
   * Used as the view background by applyBackground on first launch; refreshTheme resets its dark
   * flag.
   */
  CalledLogoDrawable nightOverlay = new CalledLogoDrawable();
  /**
   * Only written by setEnabled and enable and only read by isEnabled; nothing else in this class
   * consults it.
   */
  private boolean enabled = true;
  
  /**
   * Holds the URL from the last loadUrlWithReferer call with a non-empty referer; loadUrl resets
   * it to null.
   */
  private String currentUrl = null;
  
  /**
   * Must be set through setSelectListener before setMenuPosition runs, because that method reads
   * and casts its layout params.
   */
  private X5SelectionView selectListener;
  
  private IX5WebViewBase webView = null;
  
  private LongClickHandler longClickListener;
  
  private WebViewCallback callback;
  
  private HistoryClient historyClient;
  
  private WebViewClientExtension webViewClientExtension;
  
  private ChromeClientExtension chromeClientExtension;
  
  private PageState pageState;
  
  /**
   * Fixed at init; setSourcePosition pushes a new id to the wrapper without changing this field.
   */
  private int sourcePosId;
  private IX5ScrollListener scrollListener = new IX5ScrollListener()
  {
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int maxOverscrollX, int maxOverscrollY, int pullToX, int pullToY, boolean touchEvent) {
      // Example: at scrollX 0, a pull with deltaX -12 and deltaY 0 is forwarded, while any
      // vertical delta suppresses forwarding. The method returns true whether or not anything was
      // forwarded.
      if (((deltaX != 0) || (deltaY != 0)) && (MiniQbWebView.this.getView() != null)) {
        // only horizontal over-scroll past the left or right edge is forwarded
        if ((((scrollX == 0) && (deltaX < 0)) || ((scrollX == maxOverscrollX) && (deltaX > 0))) && 
          (deltaY == 0) && 
          (MiniQbWebView.this.getWindow() != null)) {
          MiniQbWebView.this.getWindow().onDisplayChanged(deltaX, deltaY, scrollX, scrollY, maxOverscrollX, maxOverscrollY, pullToX, pullToY, touchEvent);
        }
      }
      return true;
    }
  };
  
  /**
   * Same as the five-argument form with horizontal over-scroll enabled.
   */
  public MiniQbWebView(Context context, IX5WebSettings webSetting, int sourcePosId, boolean overScrollDayNight)
  {
    init(context, webSetting, sourcePosId, overScrollDayNight, true);
  }
  
  public MiniQbWebView(Context context, IX5WebSettings webSetting, int sourcePosId, boolean overScrollDayNight, boolean enableXOverScroll)
  {
    init(context, webSetting, sourcePosId, overScrollDayNight, enableXOverScroll);
  }
  
  /**
   * Looked up from the launcher on every call and may be null, so each caller in this class checks
   * it before use.
   */
  private PageStateListener getWindow()
  {
    return MiniQbLauncher.getInstance().getMidPageSession();
  }
  
  /**
   * Exposes a new JsMiniQBExtensions object to page scripts under the global name miniqb.
   */
  private void addJsInterfaces() { JsMiniQBExtensions jsObject = new JsMiniQBExtensions();
    this.webView.addJavascriptInterface(jsObject, "miniqb");
  }
  
  /**
   * The early return keeps every later step from running when no view was created.
   * setScrollListener casts webView without a null check, and pageState, the clients and
   * sourcePosId are then left unset, so onPageStarted, onPageCommit and setWebCallback must not be
   * used on such an instance.
   */
  private void init(Context context, IX5WebSettings webSetting, int sourcePosId, boolean overScrollDayNight, boolean enableXOverScroll)
  {
    if (MiniQbLauncher.getInstance().getWebViewWrapper() != null) {
      this.webView = MiniQbLauncher.getInstance().getWebViewWrapper().creatWebView(context);
      
      if (this.webView == null) {
        return;
      }
      
      this.sourcePosId = sourcePosId;
      
      setScrollListener(this.scrollListener);
      
      this.pageState = new PageState();
      
      MiniQbLauncher.getInstance().getWebViewWrapper().setIsMiniQB(this.webView);
      
      SourceReporter.getInstance().enableSpydyProxy(this.webView, true);
      
      DisplayMonitor.getInstance().injectDefaultInfo(this.webView);
      
      setupWebView(context, webSetting, overScrollDayNight, enableXOverScroll);
      
      // The long-click handler is attached only when a View exists; destroy closes it before the
      // view is destroyed.
      View view = this.webView.getView();
      if (view != null) {
        this.longClickListener = new LongClickHandler(this);
        view.setOnLongClickListener(this.longClickListener);
        view.setFocusableInTouchMode(true);
      }
    }
  }
  
  /**
   * The history, chrome and client objects all receive this wrapper, so their events come back
   * through onPageStarted, onPageCommit, onProgressChanged and the other methods below.
   */
  private void setupWebView(Context context, IX5WebSettings webSetting, boolean overScrollDayNight, boolean enableXOverScroll)
  {
    this.historyClient = new HistoryClient(this);
    
    ((IX5WebViewExtension)this.webView).setWebBackForwardListClient(this.historyClient);
    this.webView.setWebChromeClient(new ChromeClient(this));
    this.webView.setWebViewClient(new WebViewClient(this));
    
    this.webView.getX5WebViewExtension().setWebViewClientExtension(new ProxyWebViewClientExtension()
    {
      // Reads callback at call time, so a callback set later through setWebCallback is still used;
      // it returns null while none is set.
      @Override
      public Object onMiscCallBack(String method, Bundle args) {
        if (MiniQbWebView.this.callback != null) {
          return MiniQbWebView.this.callback.handleMiscCall(method, args, MiniQbWebView.this);
        }
        return null;
      }
      
    });
    
    this.webViewClientExtension = new WebViewClientExtension(this);
    this.webView.getX5WebViewExtension().setWebViewClientExtension(this.webViewClientExtension);
    this.chromeClientExtension = new ChromeClientExtension(this);
    this.webView.getX5WebViewExtension().setWebChromeClientExtension(this.chromeClientExtension);
    // These are the created view's own settings; the webSetting parameter only supplies the
    // JavaScript, file access and password flags below.
    IX5WebSettings webSettings = this.webView.getSettings();
    
    String currentUA = null;
    
    String ua = webSettings.getUserAgentString();
    if (!TextUtils.isEmpty(ua)) {
      String sceneString = " MiniQB/" + MiniQbInfoUtils.getWholeMiniQbVersion() + " ";
      
      // String.replace inserts the marker before every occurrence of TBS; without TBS the marker,
      // padded with spaces, is appended to the end.
      if (ua.contains("TBS/"))
      {
        currentUA = ua.replace("TBS", sceneString + "TBS");
      } else {
        currentUA = ua + sceneString;
      }
    }
    
    if (!TextUtils.isEmpty(currentUA)) {
      webSettings.setUserAgentString(currentUA);
    }
    // Records the final UA string, unchanged when the original was empty, for use through
    // MiniQbInfoUtils.
    MiniQbInfoUtils.setMiniQBUA(webSettings.getUserAgentString());
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setSupportMultipleWindows(false);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setAppCacheEnabled(true);
    webSettings.setDatabaseEnabled(true);
    webSettings.setDomStorageEnabled(true);
    
    // With no caller settings, JavaScript, file access and password saving default to on;
    // geolocation is turned on in both branches.
    if (webSetting != null) {
      webSettings.setJavaScriptEnabled(webSetting.getJavaScriptEnabled());
      webSettings.setAllowFileAccess(webSetting.getAllowFileAccess());
      webSettings.setGeolocationEnabled(true);
      webSettings.setSavePassword(webSetting.getSavePassword());
    } else {
      webSettings.setJavaScriptEnabled(true);
      webSettings.setAllowFileAccess(true);
      webSettings.setGeolocationEnabled(true);
      webSettings.setSavePassword(true);
    }
    
    webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
    webSettings.setPluginState(IX5WebSettings.PluginState.ON_DEMAND);
    webSettings.setRenderPriority(IX5WebSettings.RenderPriority.HIGH);
    
    SessionManager.createInstance2(context);
    SessionManager.getInstance2().sync2();
    
    boolean isDay;
    // Day mode comes from BrowserMenu when it exists and defaults to day otherwise;
    // refreshDayNight repeats the same logic.
    if (BrowserMenu.getInstance() != null) {
      isDay = BrowserMenu.getInstance().getDayOrNight();
    } else {
      isDay = true;
    }
    getSettingsExtension().setPageSolarEnableFlag(true);
    getSettingsExtension().setDayOrNight(isDay);
    if (isDay) {
      getView().setBackgroundColor(Color.WHITE);
    } else
      getView().setBackgroundColor(Color.BLACK);
    boolean canLoadImagesAutomatically;
    // Automatic image loading likewise follows BrowserMenu, and defaults to on when there is none.
    if (BrowserMenu.getInstance() != null) {
      canLoadImagesAutomatically = BrowserMenu.getInstance().getAutoImage();
    } else
    {
      canLoadImagesAutomatically = true;
    }
    
    webSettings.setLoadsImagesAutomatically(canLoadImagesAutomatically);
    getView().postInvalidate();
    
    // Both logos are built, but they reach the view only when horizontal over-scroll is enabled.
    OverscrollLogoDrawable topLogo = new OverscrollLogoDrawable(this.webView, true);
    OverscrollLogoDrawable bottomLogo = new OverscrollLogoDrawable(this.webView, false);
    if (enableXOverScroll) {
      ((IX5WebViewExtension)this.webView).setOverScrollParams(2, 0, 0, 0, 0x2AAAAAAA, 0, null, topLogo, bottomLogo);
    }
    
    // applyBackground runs only when the start logo config is off and a mid-page view exists whose
    // mode is not 1; a mode of 1 leads instead to the ad web view report being disabled below.
    if ((!MiniQbConfig.getInstance(context).isStartQbLogoEnabled()) && 
      (MiniQbLauncher.midPageView != null) && (MiniQbLauncher.midPageView.getMode() != 1)) {
      applyBackground(overScrollDayNight);
    }
    addJsInterfaces();
    
    if ((MiniQbLauncher.midPageView != null) && (MiniQbLauncher.midPageView.getMode() == 1))
    {
      StatusReporter.getInstance().disableAdWebview();
    }
  }
  
  public boolean hasBackHistory()
  {
    if (this.webView != null) {
      return this.webView.canGoBack();
    }
    return false;
  }
  
  public boolean hasForwardHistory()
  {
    if (this.webView != null) {
      return this.webView.canGoForward();
    }
    return false;
  }
  
  public boolean isPasswordInputFocused() {
    if ((this.webView != null) && (this.webView.getX5WebViewExtension() != null)) {
      return this.webView.getX5WebViewExtension().inputNodeIsPasswordType();
    }
    return false;
  }
  
  public String getFocusedText() {
    if ((this.webView != null) && (this.webView.getX5WebViewExtension() != null))
      return this.webView.getX5WebViewExtension().getFocusCandidateText();
    return null;
  }
  
  /**
   * Falls back to (0, 0) when there is no extension or the lookup throws, so a caller cannot tell
   * that case from a press at the origin.
   */
  public Point getTouchPoint() {
    if ((this.webView != null) && (this.webView.getX5WebViewExtension() != null)) {
      try {
        return this.webView.getX5WebViewExtension().getSinglePressPoint();
      }
      catch (Exception e) {}
    }
    return new Point(0, 0);
  }
  
  public void activate()
  {
    if ((this.webView != null) && (this.webView.getX5WebViewExtension() != null)) {
      this.webView.getX5WebViewExtension().active();
    }
  }
  
  public boolean isActive() {
    if ((this.webView != null) && (this.webView.getX5WebViewExtension() != null))
      return this.webView.getX5WebViewExtension().isActive();
    return false;
  }
  
  public IX5WebViewBase getWebViewBase()
  {
    return this.webView;
  }
  
  public void deactivate()
  {
    if ((this.webView != null) && (this.webView.getX5WebViewExtension() != null)) {
      this.webView.getX5WebViewExtension().deactive();
    }
  }
  
  /**
   * Defaults to day mode when the launcher has no wrapper.
   */
  public boolean isDayMode()
  {
    if (MiniQbLauncher.getInstance().getWebViewWrapper() != null) {
      return MiniQbLauncher.getInstance().getWebViewWrapper().getDayOrNight(getWebView());
    }
    return true;
  }
  
  /**
   * Returns -1 when there is no wrapper to ask.
   */
  public int getCurrentHistoryIndex()
  {
    if (MiniQbLauncher.getInstance().getWebViewWrapper() != null) {
      return MiniQbLauncher.getInstance().getWebViewWrapper().getCurrentHistoryItemIndex(getWebView());
    }
    return -1;
  }
  
  public X5SelectionView getSelectListener()
  {
    return this.selectListener;
  }
  
  @Override
  public int getViewHeight()
  {
    if (this.webView != null) {
      View view = this.webView.getView();
      if (view != null) {
        return view.getHeight();
      }
    }
    return 0;
  }
  
  @Override
  public int getViewWidth()
  {
    if (this.webView != null) {
      View view = this.webView.getView();
      if (view != null) {
        return view.getWidth();
      }
    }
    return 0;
  }
  
  public int getSourcePosId() {
    return this.sourcePosId;
  }
  
  /**
   * Returns null when the view or its extension is missing, or when the lookup throws.
   */
  public IX5WebHistoryItem getHistoryItem(int index) { if ((this.webView != null) && (this.webView.getX5WebViewExtension() != null))
      try {
        return this.webView.getX5WebViewExtension().getHistoryItem(index);
      }
      catch (Exception e)
      {
        return null;
      }
    return null;
  }
  
  /**
   * Reads through the wrapper by URL only, and returns null without a wrapper.
   */
  public InputStream getCacheFile(String url, boolean forceDownload)
  {
    if (MiniQbLauncher.getInstance().getWebViewWrapper() != null) {
      return MiniQbLauncher.getInstance().getWebViewWrapper().getCacheFile(getWebView(), url);
    }
    return null;
  }
  
  /**
   * Only notifies the session; the arguments are reordered so that the old position is passed
   * first and the new one second.
   */
  public void scrollTo(int l, int t, int oldl, int oldt, View view)
  {
    if (getWindow() != null) {
      getWindow().onBoundsChanged(oldl, oldt, l, t);
    }
  }
  
  /**
   * Converts a view-relative point to content coordinates by adding the scroll offset. Example:
   * scrollY 300 and point.y 40 give params.y 340. The params object is changed in place.
   */
  @Override
  public void setMenuPosition(Point point)
  {
    if (this.webView != null) {
      View view = this.webView.getView();
      if (view != null) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)this.selectListener.getLayoutParams();
        params.x = (view.getScrollX() + point.x);
        params.y = (view.getScrollY() + point.y);
      }
    }
  }
  
  public void setVerticalScrollbar(Drawable drawable)
  {
    if ((this.webView != null) && (this.webView.getX5WebViewExtension() != null)) {
      this.webView.getX5WebViewExtension().setVerticalTrackDrawable(drawable);
    }
  }
  
  /**
   * Must follow a successful init, because it dereferences historyClient and
   * webViewClientExtension; chromeClientExtension is not given the callback here.
   */
  public void setWebCallback(WebViewCallback callback)
  {
    this.callback = callback;
    this.historyClient.setCallback(callback);
    this.webViewClientExtension.setCallback(callback);
  }
  
  /**
   * The listener is stored in every case but is registered with the view only when the view
   * implements IX5WebViewExtension.
   */
  public void setSelectListener(X5SelectionView listener)
  {
    this.selectListener = listener;
    
    if ((this.webView instanceof IX5WebViewExtension)) {
      ((IX5WebViewExtension)this.webView).setSelectListener(this.selectListener);
    }
  }
  
  public void setDownloadListener(DownloadListener listener) {
    if (this.webView != null) {
      this.webView.setDownloadListener(listener);
    }
  }
  
  /**
   * Casts webView with no null check, so a view must exist; init calls this only after confirming
   * one.
   */
  public void setScrollListener(IX5ScrollListener listener)
  {
    ((IX5WebViewExtension)this.webView).setScrollListener(listener);
  }
  
  /**
   * Only progress from the launcher's current tab updates pageState and reaches the callback. If
   * the tab lookup throws, currentWebView stays null and only a null view would match.
   */
  public void onProgressChanged(IX5WebViewBase view, int newProgress)
  {
    IX5WebViewBase currentWebView = null;
    try {
      currentWebView = MiniQbLauncher.getInstance().getWebManager().getCurrentTab().getWebView();
    }
    catch (Exception e) {}
    
    if (currentWebView == view) {
      if (this.pageState != null) {
        this.pageState.progress = newProgress;
      }
      
      if (this.callback != null) {
        this.callback.onLoadProgress(view, newProgress, this);
      }
    }
  }
  
  /**
   * loadStage 0 marks a started load and onPageCommit sets 1; pageState must exist, which needs a
   * successful init.
   */
  public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon)
  {
    this.pageState.loadStage = 0;
    if (this.callback != null) {
      this.callback.onPageStarted(view, url, favicon, this);
    }
  }
  
  public void pasteText(CharSequence content) {
    if ((this.webView != null) && (this.webView.getX5WebViewExtension() != null)) {
      this.webView.getX5WebViewExtension().pasteText(content);
    }
  }
  
  /**
   * URLs with the debug prefix load bundled HTML with a ProxyStatus object injected instead of
   * going to the network; if the resource stream is null, nothing loads. Every call clears
   * currentUrl.
   */
  public void loadUrl(String url) {
    if (this.webView != null) {
      if ((url != null) && (url.startsWith("http://debug.browser.example"))) {
        Object statusReporter = MiniQbLauncher.getInstance().getWebViewWrapper().createQProxyStatusReporter(this.webView);
        this.webView.addJavascriptInterface(statusReporter, "ProxyStatus");
        InputStream in = ResourceUtil.openDebugHtmlStream();
        if (in != null) {
          String data = DownloadFileUtils.readString(in, "UTF-8");
          this.webView.loadDataWithBaseURL("http://debug.browser.example", data, "text/html", "UTF-8", "http://debug.browser.example");
        }
      } else {
        this.webView.loadUrl(url);
      }
      this.currentUrl = null;
    }
  }
  
  /**
   * The referer is given only to the ad reporter and is not sent with the load; an empty referer
   * leaves currentUrl unchanged.
   */
  public void loadUrlWithReferer(String url, String referer) {
    if (this.webView != null) {
      if (!TextUtils.isEmpty(referer)) {
        StatusReporter.getInstance().registerAdWebviewDefault(referer, 1, url);
        this.currentUrl = url;
      }
      this.webView.loadUrl(url);
    }
  }
  
  public void loadUrlWithHeaders(String url, Map<String, String> headers) {
    if (this.webView != null) {
      this.webView.loadUrl(url, headers);
    }
  }
  
  /**
   * On first launch with day/night enabled, the launcher is marked as launched, so later calls
   * take the plain white or black branch.
   */
  public void applyBackground(boolean dayNightEnable)
  {
    if ((MiniQbLauncher.getInstance().isFirstLaunch()) && (dayNightEnable))
    {
      getView().setBackgroundDrawable(this.nightOverlay);
      getView().setBackgroundColor(Color.TRANSPARENT);
      MiniQbLauncher.getInstance().markLaunched();
    }
    else if (isDayMode()) {
      getView().setBackgroundColor(Color.WHITE);
    } else {
      getView().setBackgroundColor(Color.BLACK);
    }
  }
  
  /**
   * With no callback set, it returns true.
   */
  public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url)
  {
    if (this.callback != null) {
      return this.callback.shouldOverrideUrl(view, url, this);
    }
    return true;
  }
  
  public IX5WebViewBase getWebView() {
    return this.webView;
  }
  
  public void setSourcePosition(int sourcePosId) {
    if (MiniQbLauncher.getInstance().getWebViewWrapper() != null) {
      MiniQbLauncher.getInstance().getWebViewWrapper().setMiniQBSourcePosID(getWebView(), sourcePosId);
    }
  }
  
  /**
   * Forwards the finished page to the callback's onPageLoadStart.
   */
  public void onPageFinished(IX5WebViewBase view, String url) {
    if (this.callback != null) {
      this.callback.onPageLoadStart(view, url, this);
    }
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  /**
   * Uses the wrapper's day state, unlike refreshDayNight, which reads BrowserMenu and also pushes
   * the mode into the settings extension.
   */
  public void updateBackground() {
    if (isDayMode()) {
      getView().setBackgroundColor(Color.WHITE);
    } else {
      getView().setBackgroundColor(Color.BLACK);
    }
  }
  
  /**
   * Passes the position on as a state change of the mid-page session.
   */
  public void setScrollPosition(int pos) {
    if (getWindow() != null) {
      getWindow().onStateChanged(pos);
    }
  }
  
  public void onPageCommit(IX5WebViewBase view, String url) {
    this.pageState.loadStage = 1;
    if (this.callback != null) {
      this.callback.onPageCommit(view, url, this);
    }
  }
  
  public void enterSelectionMode(boolean isSel) {
    if ((this.webView != null) && (this.webView.getX5WebViewExtension() != null)) {
      this.webView.getX5WebViewExtension().enterSelectionMode(isSel);
    }
  }
  
  /**
   * Same background choice as updateBackground, after first clearing the overlay's dark flag.
   */
  public void refreshTheme() {
    this.nightOverlay.setDark(false);
    if (isDayMode()) {
      getView().setBackgroundColor(Color.WHITE);
    } else {
      getView().setBackgroundColor(Color.BLACK);
    }
  }
  
  /**
   * The page step is the view height, which is 0 when there is no view.
   */
  public void scrollPageUp(boolean top) {
    if (this.webView != null) {
      this.webView.pageUp(top, getViewHeight());
    }
  }
  
  public void refreshDayNight() {
    boolean isDay = true;
    
    if (BrowserMenu.getInstance() != null) {
      isDay = BrowserMenu.getInstance().getDayOrNight();
    } else {
      isDay = true;
    }
    getSettingsExtension().setPageSolarEnableFlag(true);
    getSettingsExtension().setDayOrNight(isDay);
    if (isDay) {
      getView().setBackgroundColor(Color.WHITE);
    } else {
      getView().setBackgroundColor(Color.BLACK);
    }
    getView().postInvalidate();
  }
  
  public PageState getPageState() {
    return this.pageState;
  }
  
  public void enable() {
    this.enabled = true;
  }
  
  public boolean isEnabled() {
    return this.enabled;
  }
  
  public WebViewCallback getWebCallback() {
    return this.callback;
  }
  
  /**
   * Closes the long-click handler first, then destroys the view; the webView field itself is kept
   * after destruction.
   */
  public void destroy() {
    if (this.webView != null) {
      if (this.longClickListener != null) {
        this.longClickListener.close();
        this.longClickListener = null;
      }
      this.webView.destroy();
    }
  }
  
  public View getView() {
    if (this.webView != null) {
      return this.webView.getView();
    }
    return null;
  }
  
  public int getContentHeight() {
    if (this.webView != null) {
      return this.webView.getContentHeight();
    }
    return 0;
  }
  
  /**
   * Differs from getUrl: this is the URL recorded by loadUrlWithReferer, not the URL the view
   * reports.
   */
  public String getCurrentUrl() {
    return this.currentUrl;
  }
  
  public String getUrl() {
    if (this.webView != null) {
      return this.webView.getUrl();
    }
    return null;
  }
  
  public String getOriginalUrl() {
    if (this.webView != null) {
      return this.webView.getOriginalUrl();
    }
    return null;
  }
  
  public Context getContext() {
    if ((this.webView != null) && (this.webView.getView() != null)) {
      return this.webView.getView().getContext();
    }
    return null;
  }
  
  public String getTitle() {
    if (this.webView != null) {
      return this.webView.getTitle();
    }
    return null;
  }
  
  /**
   * Checks webView but not its View, so a view that returns no View fails here.
   */
  public void requestFocus() {
    if (this.webView != null) {
      this.webView.getView().requestFocus();
    }
  }
  
  public IX5WebSettings getSettings() {
    if (this.webView != null) {
      return this.webView.getSettings();
    }
    return null;
  }
  
  public void goBack() {
    if (this.webView != null) {
      this.webView.goBack();
    }
  }
  
  /**
   * Hiding the toolbar is reported to the session as onActiveChanged(false), and showToolbar maps
   * to onReset.
   */
  public void hideToolbar() {
    if (getWindow() != null) {
      getWindow().onActiveChanged(false);
    }
  }
  
  public void showToolbar() {
    if (getWindow() != null) {
      getWindow().onReset();
    }
  }
  
  public void goForward() {
    if (this.webView != null) {
      this.webView.goForward();
    }
  }
  
  public void reload() {
    if (this.webView != null) {
      this.webView.reload();
    }
  }
  
  public IX5WebViewBase.HitTestResult getHitTestResult() {
    if (this.webView != null) {
      return this.webView.getHitTestResult();
    }
    return null;
  }
  
  /**
   * Asks the wrapper without a null check, so the launcher must have a wrapper; setupWebView and
   * refreshDayNight rely on this.
   */
  public IX5WebSettingsExtension getSettingsExtension() {
    return MiniQbLauncher.getInstance().getWebViewWrapper().getSettingsExtension(getWebView());
  }
}
