/*
 * Bridges a web page's JavaScript to the native mini-browser UI. downloadQB reads JSON options
 * into fields, falling back to defaults, then posts a message to a main-looper handler. The
 * handler shows the update dialog and, when the banner URL is valid, starts a banner load whose
 * result comes back as a refresh message and is applied only to the dialog it was started for. The
 * other bridge methods show a push bubble, open a page, or send the current page's URL and title
 * back to a JavaScript callback. Fields are written by the bridge methods and read in the handler,
 * so each bridge call sets them before posting its message.
 */
package com.tencent.mtt.miniqb.base.ui.jsextension;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.tencent.mtt.miniqb.logging.Logger;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.BannerLoader;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.UpdateDialog;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.qbbridge.DownloadFinishCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to showUpdateDialogWithTag as the DownloadFinishCallback.
 */
public class JsMiniQBExtensions implements DownloadFinishCallback
{
  /**
   * Codes for the what field of messages handled by handler.
   */
  public static final int MSG_SHOW_DOWNLOAD_DIALOG = 0;
  public static final int MSG_REFRESH_BANNER = 1;
  public static final int MSG_SHOW_AD_PUSH_BUBBLE = 2;
  public static final int MSG_GET_MAINWEBVIEW_INFO = 3;

  /**
   * JSON keys read by downloadQB, showADPushBubble and openADPushUrl.
   */
  final private static String KEY_BANNER_URL = "bannerurl";
  final private static String KEY_INSTALLING_KEY = "installingkey";
  final private static String KEY_INSTALLED_KEY = "installedkey";
  final private static String KEY_DOWNLOAD_EXPOSURE_KEY = "exposurekey";
  final private static String KEY_FUNCTION_ID = "functionid";
  final private static String KEY_TITLE = "title";
  final private static String KEY_MESSAGE = "message";
  final private static String KEY_AUTO = "auto";
  final private static String KEY_TARGET_URL = "targeturl";
  final private static String KEY_TARGET_ID = "targetid";
  final private static String KEY_SECONDARY_URL = "secondaryurl";
  /**
   * mAutoString "0" gives auto=false and "1" gives auto=true; any other value also leaves auto
   * false.
   */
  private static final String NEED_USER_CHECK = "0";
  private static final String NO_NEED_USER_CHECK = "1";
  
  private final String TAG = JsMiniQBExtensions.class.getSimpleName();

  /**
   * Defaults for the dialog texts and stat keys; downloadQB resets all of these except mBannerUrl
   * and mCachedBanner on each call.
   */
  private String mTitle = null;
  private String mDesc = "升级最新版QQ浏览器，零流量安装。";
  private String mAct = "升级";
  private Drawable mDefaultBanner = ResourceUtil.getDrawable("x5_midpage_update_dlg_banner");
  /**
   * Filled once from MiniQbLauncher.snapshotBitmap, or by updateBanner after a remote load.
   */
  private Drawable mCachedBanner = null;
  private String mInstallingKey = "AATQB60";
  private String mInstalledKey = "AATQB61";
  private String mFunctionId = "0105";
  private String mExposureKey = "AATQB59";
  private String mTargetUrl = "qb://home";
  /**
   * Not reset per call, so a call without bannerurl keeps the previous URL in this field.
   */
  private String mBannerUrl = null;
  private String mCallbackId = null;
  private String mAutoString = "0";
  /**
   * Dialog from the latest doDownload; updateBanner compares a finished load's tag against it.
   */
  private UpdateDialog mDownDialog = null;

  @JavascriptInterface
  public void downloadQB(final String json, final String callbackId) {
    Logger.log('m', 2000, "%s", "JS downloadQB");
    // Reset first so keys missing from this call fall back to defaults, not to a previous call's
    // values.
    mTitle = null;
    mDesc = "升级最新版QQ浏览器，零流量安装。";
    mAct = "升级";
    mInstallingKey = "AATQB60";
    mInstalledKey = "AATQB61";
    mFunctionId = "0105";
    mExposureKey = "AATQB59";
    mTargetUrl = "qb://home";
    mAutoString = "0";
    mCallbackId = callbackId;

    JSONObject banner = null;
    String bannerurl = null;
    String title = null;
    String message = null;
    String installingkey = null;
    String installedkey = null;
    String functionId = null;
    String downloadexposurekey = null;
    String targeturl = null;
    String autoString = null;

    if (!TextUtils.isEmpty(json)) {
      try {
        // On malformed JSON banner stays null, every field keeps its default and bannerurl stays
        // null, so urlValid ends up false.
        banner = new JSONObject(json);
      } catch (JSONException e) {
        Logger.log(e.getStackTrace().toString());
      }
      if (banner != null) {
        // optString returns an empty string for a missing key, so the isEmpty checks below skip
        // it.
        bannerurl = banner.optString(KEY_BANNER_URL);
        title = banner.optString(KEY_TITLE);
        message = banner.optString(KEY_MESSAGE);
        installingkey = banner.optString(KEY_INSTALLING_KEY);
        installedkey = banner.optString(KEY_INSTALLED_KEY);
        functionId = banner.optString(KEY_FUNCTION_ID);
        downloadexposurekey = banner.optString(KEY_DOWNLOAD_EXPOSURE_KEY);
        targeturl = banner.optString(KEY_TARGET_URL);
        autoString = banner.optString(KEY_AUTO);

        if (!TextUtils.isEmpty(bannerurl))
          mBannerUrl = bannerurl;
        if (!TextUtils.isEmpty(title))
          mTitle = title;
        if (!TextUtils.isEmpty(message))
          mDesc = message;
        if (!TextUtils.isEmpty(installingkey))
          mInstallingKey = installingkey;
        if (!TextUtils.isEmpty(installedkey))
          mInstalledKey = installedkey;
        if (!TextUtils.isEmpty(functionId))
          mFunctionId = functionId;
        if (!TextUtils.isEmpty(downloadexposurekey))
          mExposureKey = downloadexposurekey;
        if (!TextUtils.isEmpty(targeturl))
          mTargetUrl = targeturl;
        if (!TextUtils.isEmpty(autoString))
          mAutoString = autoString;
      }
    }

    // The snapshot is wrapped only while no banner is cached; later calls reuse the same cached
    // drawable.
    if (MiniQbLauncher.snapshotBitmap != null && mCachedBanner == null)
      mCachedBanner = new BitmapDrawable(
          MiniQbLauncher.snapshotBitmap);

    boolean urlValid = false;
    if (!TextUtils.isEmpty(bannerurl) && URLUtil.isValidUrl(bannerurl)
        && (URLUtil.isHttpsUrl(bannerurl) || URLUtil.isHttpUrl(bannerurl))) {
      urlValid = true;
    }
    Logger.log('m', 2000,
        "download init bannerurl is valid: %s", 
        urlValid);
    
    Message msg = new Message();
    msg.what = MSG_SHOW_DOWNLOAD_DIALOG;

    // The cached banner is shown only with a valid URL; otherwise the default resource is used.
    if (urlValid && mCachedBanner != null)
      msg.obj = mCachedBanner; // 如果有可用的缓存
    else
      msg.obj = mDefaultBanner; // 否则显示默认的banner

    // arg1 0 makes the handler also load the remote banner after showing the dialog.
    if (urlValid)
      msg.arg1 = 0; // 1会略过后续步骤
    else
      msg.arg1 = 1; // 1会略过后续步骤

    // JavascriptInterface methods do not run on the UI thread, so the dialog is shown from the
    // main-looper handler.
    handler.sendMessage(msg);
  }

  /**
   * Runs on the main looper via MSG_SHOW_DOWNLOAD_DIALOG.
   */
  private void doDownload(Drawable banner, final String title,
      final String desc, final String act, final String functionId,
      final String installingKey, final String installedKey,
      final String exposureKey, final String callbackId) {

    Bundle ext = new Bundle();
    // Position id is the web manager's page type, or "-1" when there is no web manager.
    ext.putString(
        "param_key_positionid",
        Integer
            .toString(MiniQbLauncher
                .getInstance().getWebManager() == null ? -1 : MiniQbLauncher
                .getInstance().getWebManager().getPageType()));
    ext.putString("param_key_featureid", "MiniQB");
    ext.putString("param_key_functionid", functionId);

    boolean auto = false;
    if (!TextUtils.isEmpty(mAutoString)) {
      if (mAutoString.equalsIgnoreCase(NEED_USER_CHECK)) {
        auto = false;
      } else if (mAutoString.equalsIgnoreCase(NO_NEED_USER_CHECK)) {
        auto = true;
      }
    }
    // Keeps the returned dialog so a later banner load can check it is still the current one.
    mDownDialog = DownloadManager.getInstance()
        .showUpdateDialogWithTag(MidPageHolder.getInstance().getActivity(), title, desc, act, banner,
            true, false, installingKey, installedKey, null, ext, this, null, auto, callbackId, null);

    Logger.log('m', 2000, "doDownload", new Object[0]);
    StatReporter.getInstance().reportEvent(exposureKey);
  }
  
  /**
   * Caches the loaded banner even if its dialog is no longer current, so a later valid-URL call
   * shows it at once.
   */
  private void updateBanner(Drawable banner, Object param) {
    if (mDownDialog == null || banner == null)
      return;
    mCachedBanner = banner;
    // Reference check: if dialog A started the load and a newer call replaced it with dialog B,
    // the image is cached but not set on B.
    if ((UpdateDialog)param == mDownDialog) {
      mDownDialog.setImage(mCachedBanner);
    }
  }
  
  /**
   * param is passed through BannerLoader and comes back as the callback's second argument, tagging
   * the result with its dialog.
   */
  private void doUpdateBanner(String bannerurl, final Object param) {
    BannerLoader.load(bannerurl, param,
        new BannerLoader.Callback() {

          @Override
          public void onBannerLoaded(Bitmap banner, Object dialog) {
            // Posts the result so updateBanner runs on the main looper.
            Message msg = new Message();
            msg.what = MSG_REFRESH_BANNER;
            msg.obj = new Object[] { new BitmapDrawable(banner), dialog };
            handler.sendMessage(msg);
          }
        });
  }

  /**
   * Main-looper handler; every UI work posted by the bridge methods runs here.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case MSG_SHOW_DOWNLOAD_DIALOG: {
        // downloadQB always sets obj, so this check passes for its messages.
        if (msg.obj != null) {
          Logger.log('m', 2000, "receive download message", 
              new Object[0]);
          // 切到UI线程弹框
          doDownload((Drawable) msg.obj, mTitle, mDesc, mAct, mFunctionId,
              mInstallingKey, mInstalledKey, mExposureKey, mCallbackId);
        }
        // banner地址有效时，加载并更新弹框的banner
        if (msg.arg1 == 0) {
          // mDownDialog was just set by doDownload, so the load is tagged with the dialog shown
          // above.
          doUpdateBanner(mBannerUrl, mDownDialog);
        }
      }
        break;
      case MSG_REFRESH_BANNER: {
        // Array of {drawable, dialog} as built in onBannerLoaded.
        Object[] bannerAndDialog = (Object[]) msg.obj;
        updateBanner((Drawable) bannerAndDialog[0], bannerAndDialog[1]);
      }
        break;
      case MSG_SHOW_AD_PUSH_BUBBLE: {
        String url = null;
        if (msg.obj != null) {
          url = (String) msg.obj;
        }
        // The bubble is posted and the stat reported only if the panel exists and ensurePanel
        // returns true.
        MidPageView panel = MiniQbLauncher.midPageView;
        if (panel != null) {
          if (panel.ensurePanel()) {
            Logger.log(20001 ,"[JsShowBubble] url: %s ", url);
            panel.postMessageWithText(12, url);
            StatReporter.getInstance().reportEvent("AWTQB100");
          }
        }
      }
        break;
        
      case MSG_GET_MAINWEBVIEW_INFO: {
        // obj holds the raw string given to getMainWebViewInfo; it is used as a JavaScript
        // function expression for callJs.
        String callbackUrl = null;
        if (msg.obj != null) {
          callbackUrl = (String) msg.obj;
        }
        if (!TextUtils.isEmpty(callbackUrl) && MiniQbLauncher.midPageView != null) {
          String url = MiniQbLauncher.midPageView.getCurrentUrl();
          String title = MiniQbLauncher.midPageView.getCurrentTitle();
          notifyToWeb(callbackUrl, url, title);
        }
      }
      
      // MSG_GET_MAINWEBVIEW_INFO reaches here too, having no break, and only breaks.
      default:
        break;
      }
    }
  };

  public String getCurrentUrl() {
    return mTargetUrl;
  }
  
  /**
   * Sends {url, title} to the script; nothing is sent when the script is empty.
   */
  private void notifyToWeb(String script, String url, String title) {
    if (!TextUtils.isEmpty(script)) {
      JSONObject json = new JSONObject();
      try {
        json.put("url", url);
        json.put("title", title);
      } catch (JSONException e) {
        return;
      }
      Logger.log('m', 2000, 
          "notifyToWeb %s", json.toString());
      // The JSONObject is not a String, so callJs appends its toString as an object literal.
      callJs(script, json);
    }
  }
  
  /**
   * Defers the query to the handler so midPageView is read on the main looper.
   */
  @JavascriptInterface
  public void getMainWebViewInfo(String json) {
    Logger.log('m', 2000,
        "getMainWebViewInfo %s", json);
    Message msg = new Message();
    msg.what = MSG_GET_MAINWEBVIEW_INFO;
    msg.obj = json;
    handler.sendMessage(msg);
  }
  
  @JavascriptInterface
  public void showADPushBubble(String json) {
    Logger.log('m', 2000,
        "showADPushBubble %s", json);
    // Empty or malformed JSON posts nothing.
    if (!TextUtils.isEmpty(json)) {
      JSONObject banner = null;
      try {
        banner = new JSONObject(json);
      } catch (JSONException e) {
        Logger.log(e.getStackTrace().toString());
      }
      if (banner == null)
        return;
      // A missing targeturl posts an empty string as the bubble url.
      String url = banner.optString(KEY_TARGET_URL);
      
      Message msg = new Message();
      msg.what = MSG_SHOW_AD_PUSH_BUBBLE;
      msg.obj = url;
      handler.sendMessage(msg);
    }
  }
  
  @JavascriptInterface
  public void openADPushUrl(String json) {
    Logger.log('m', 2000,
        "openADPushUrl %s", json);
    if (!TextUtils.isEmpty(json)) {
      JSONObject banner = null;
      try {
        banner = new JSONObject(json);
      } catch (JSONException e) {
        Logger.log(e.getStackTrace().toString());
      }
      if (banner != null) {
        String url = banner.optString(KEY_TARGET_URL);
        String messageId = banner.optString(KEY_TARGET_ID);
        // opt returns null when the key is absent, so secondaryUrl may be null.
        String secondaryUrl = (String) (banner.opt(KEY_SECONDARY_URL));
        
        if (!TextUtils.isEmpty(url)) {
          // Example: messageId "" becomes "0" and targetId 0; "abc" fails parsing and targetId
          // stays 0.
          if (TextUtils.isEmpty(messageId))
            messageId = "0";
          StatReporter.getInstance().reportEvent("AWTQB101");
          int targetId = 0;
          try {
            targetId = Integer.parseInt(messageId);
          } catch (NumberFormatException e) {
          }
          // Calls midPageView directly from the bridge method rather than through handler.
          if (MiniQbLauncher.midPageView != null)
            MiniQbLauncher.midPageView.postOpenPage(url, secondaryUrl, targetId);
        }
      }
    }
  }
  
  /**
   * Builds "javascript:(method).call(this,args)". Example: method "f" with the String "it's" gives
   * javascript:(f).call(this,'it\'s'); backslashes are doubled before quotes are escaped so
   * existing backslashes stay literal.
   */
  private void callJs(String method, Object... arguments) {
    StringBuilder argsBuilder = new StringBuilder();

    argsBuilder.append("javascript:").append("(").append(method).append(")")
        .append(".call(this");
    for (Object arg : arguments) {
      argsBuilder.append(",");
      if (arg instanceof String) {
        argsBuilder.append("'")
            .append(((String) arg).replace("\\", "\\\\").replace("'", "\\'"))
            .append("'");
      } else {
        argsBuilder.append(arg);
      }
    }
    argsBuilder.append(")");

    if (MiniQbLauncher.midPageView != null) {
      // The built javascript: URL is handed to midPageView.setPanelStatus; nothing happens without
      // a view.
      MiniQbLauncher.midPageView.setPanelStatus(argsBuilder.toString());
    }
  }
}
