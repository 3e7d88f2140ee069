/*
 * Launches and closes an in-app mini browser page, an image share page, a module container and a
 * file reader, all from a single shared launcher. The public open methods build an EntryParams
 * request and pass it through openWithCallback or a sibling into openUrlInternal, loadMidPage,
 * startFramework, startFrameworkWithCallback or showFileReader; these create the view and hand
 * URLs to a shared TabManager. Static fields hold the live views, the tab manager, the web view
 * wrapper and the rebuilt redirect URL across calls, and closeMiniQb clears most of them and drops
 * the singleton. Status strings such as "openMiniQb", "fileReaderOpened", "fileReaderClosed" and
 * "closeMiniQb" go back through the stored resultCallback. The download helpers turn a web
 * download into a DownloadTask and show either a download sheet or a decision flow, depending on
 * the page mode.
 */
package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.StrUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.filereader.InstalledAppChecker;
import com.tencent.mtt.miniqb.base.ui.Framework.ModuleContainer;
import com.tencent.mtt.miniqb.base.ui.ImageShareView;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.PageFlipLayout;
import com.tencent.mtt.miniqb.base.ui.TopAppMonitor;
import com.tencent.mtt.miniqb.base.ui.UiCache;
import com.tencent.mtt.miniqb.base.ui.jsextension.JsMiniQBExtensions;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.SourceReporter;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.StatusReporter;
import com.tencent.mtt.miniqb.base.ui.suggest.SuggestPopupManager;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.MiniQbLoginManager;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.ButtonListDialog;
import com.tencent.mtt.miniqb.basemodule.ui.notify.NotifyToast;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;
import com.tencent.mtt.miniqb.basemodule.info.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.info.SessionTimer;
import com.tencent.mtt.miniqb.launch.EventManager;
import com.tencent.mtt.miniqb.launch.EntryParams;
import com.tencent.mtt.miniqb.launch.EntryParamsBuilder;
import com.tencent.mtt.miniqb.download.business.DownloadDecision;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.DownloadPage;
import com.tencent.mtt.miniqb.download.business.DownloadTask;
import com.tencent.mtt.miniqb.download.business.QBDownloadSheet;
import com.tencent.mtt.miniqb.download.business.StatActions;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessEngine;
import com.tencent.mtt.miniqb.download.engine.filetype.FileTypeChecker;
import com.tencent.mtt.miniqb.download.engine.tbsdownload.DownloadManagerProxy;
import com.tencent.mtt.miniqb.logging.FileLogger;
import com.tencent.mtt.miniqb.logging.Logger;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MiniQbLauncher {
    /**
     * Application context stored by init and by the open methods that take an Activity. The static
     * package checks read it, so calling them before either has run passes null to PackageUtils.
     */
    public static Context appContext;
    public static String innerBroadcastAction = "com.tencent.qqsecure.INNER_BROCAST";
    public static String exitAction = "qqpimsecure.action.miniqb.exit";
    /**
     * Starts as the bare redirect page. openUrlInternal rewrites it on every open with channel and
     * position query parameters, so comparisons against this field match only the most recently
     * built URL.
     */
    public static String redirectUrl = "http://res.mini.example/tbs/miniqb/redirect.html";
    /**
     * defaultUrl and defaultRedirectUrl are fixed at class initialisation, so they keep the bare
     * redirect page while redirectUrl changes.
     */
    public static final String defaultUrl = redirectUrl;
    public static final String defaultRedirectUrl = redirectUrl;
    public static Bitmap snapshotBitmap = null;
    /**
     * Position id that showFileReader reports with every file reader login and entry event.
     */
    public static int statPositionId = 35;
    /**
     * Page view created by loadMidPage. closeMidPageWith closes it but keeps the reference; only
     * closeMiniQb releases it and sets it to null.
     */
    public static MidPageView midPageView = null;
    /**
     * Image share page that startFramework replaces on each call; closeFloatingPage dismisses it
     * and clears the field.
     */
    public static ImageShareView floatingPage = null;
    /**
     * Container created by startFrameworkWithCallback; closeFramework closes it and clears the
     * field.
     */
    public static ModuleContainer framework = null;
    private static MiniQbLauncher instance = null;
    /**
     * Created lazily by whichever start path runs first, then shared by every later open;
     * closeMiniQb destroys it and sets it to null.
     */
    private static TabManager tabManager = null;
    /**
     * Built once by init from the supplied class loader. closeMiniQb leaves it in place, so it
     * outlives any single launcher instance.
     */
    private static MidPageWebViewWrapper webViewWrapper = null;
    private String currentUrl = null;
    /**
     * Receives status strings. openUrlInternal, openWithRequest and the file path of
     * openWithCallback overwrite it, so an open without a callback detaches an earlier one.
     * onFileReaderClosed clears it.
     */
    private ValueCallback<String> resultCallback = null;
    public boolean firstLaunchFlag = true;
    public boolean loadingFlag = false;
    public boolean enabledFlag = true;
    public FileReaderView fileReaderView = null;
    /**
     * isFirstLaunch reads this flag and markLaunched clears it.
     */
    public boolean pendingLaunch = true;
    private String startupTag = null;
    /**
     * lastUrl and lastLaunchTime record the previous launch key and its time for
     * isDuplicateLaunch; they start as empty and -1.
     */
    private String lastUrl = "";
    private long lastLaunchTime = -1L;
    /**
     * Request stored by openWithCallback, openWithBundle and openWithImages; isRedirectPending
     * consults it.
     */
    private EntryParams currentRequest = null;
    /**
     * Set by openWithParams and cleared by clearRedirectPending. It is reported only while the
     * current request has redirect enabled.
     */
    private boolean redirectPending = false;
    FrameLayout frameLayout = null;

    /**
     * Private constructor: instances come only from getInstance.
     */
    private MiniQbLauncher() {
    }

    /**
     * Image share path. Each call builds a new ImageShareView, stores it in floatingPage
     * (replacing any previous one) and initialises it from the request's bitmaps, local flags,
     * extra data, position id, window type and animation flag. It also creates the shared tab
     * manager if no earlier path has.
     */
    private int startFramework(Context context, EntryParams request, Object args) {
        MidPageHolder.getInstance().setActivity(context);
        try {
            if (tabManager == null) {
                tabManager = new TabManager(context);
            }
            floatingPage = new ImageShareView(context);
            floatingPage.init(request.isVideoType(), request.getSource(), request.getBitmaps(), request.getLocalFlags(), request.getExtraData(), request.getPositionId(), request.getWindowType(), request.isWithAnimation());
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds a ModuleContainer, publishes it as framework, opens it with the request's position id
     * and bundle, then fires notifyOpened. The callback receives -2 with return 1001 when the
     * context is not an Activity or the request is null. It receives -3 with return -1 when setup
     * throws. On success the callback is left to the container.
     */
    private int startFrameworkWithCallback(Context context, Object args, EntryParams request, ValueCallback<Integer> callback) {
        ModuleContainer midPageView;
        int ret = 0;
        System.currentTimeMillis();
        if (context == null || !(context instanceof Activity) || request == null) {
            Logger.report(28001, "context=%s", String.valueOf(context));
            if (callback != null) {
                callback.onReceiveValue(-2);
            }
            ret = 1001;
        } else {
            MidPageHolder.getInstance().setActivity(context);
            try {
                if (tabManager == null) {
                    tabManager = new TabManager(context);
                }
                midPageView = new ModuleContainer(context);
                framework = midPageView;
                midPageView.openContainer(request.getPositionId(), request.getBundle(), callback);
                notifyOpened(request.getSource());
            } catch (Exception e) {
                if (callback != null) {
                    callback.onReceiveValue(-3);
                }
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Shared entry for the URL and file open methods. It validates first, then records appContext
     * and currentRequest before any routing, so the file reader and the redirect checks see this
     * request. Non-web URLs return 1001. Web URLs are loaded through openUrlInternal, and only a
     * zero result goes on to set the top-app monitor and post statistics.
     */
    private int openWithCallback(String url, Context context, EntryParams request, ValueCallback<String> callback) {
        SessionTimer.start("MINIQB_BOOT_TAG");
        if (context == null || !(context instanceof Activity)) {
            Logger.report(28001, "context=%s", context);
            return 1001;
        }
        if (request == null) {
            return 1001;
        }
        appContext = context.getApplicationContext();
        currentRequest = request;
        // A "shorticon" source, in any letter case, forces the position id to the SHORTICON
        // ordinal, which is 6.
        if (StrUtils.isEqualIgnoreCase("shorticon", request.getSource())) {
            request.setPositionId(OpenPosition.POSITION_ID_OPEN_MINIQB_SHORTICON.ordinal());
        }
        // File requests go to the file reader, and the callback is stored before
        // showFileReader is called, so callbacks fired during that call, such as
        // onFileReaderOpened, reach the new resultCallback.
        if (request.isFileRequest()) {
            this.resultCallback = callback;
            return showFileReader(context, url, request.getFileArgs());
        } else if (!UrlUtils.isWebUrl(url)) {
            Logger.report(28003, "URL=%s", url);
            return 1001;
        } else {
            if (TextUtils.isEmpty(url) || "qb://home".equals(url)) {
                url = defaultRedirectUrl;
            }
            int retCode = openUrlInternal(url, context, null, request, callback);
            if (retCode != 0) {
                return retCode;
            }
            TopAppMonitor.getInstance().setEnabled(request.getMonitorFlag());
            final EntryParams requestFinal = request;
            // Posted as a non-UI task. It reports the request's stat key if any, then a
            // package-tagged event for an exact lower-case "shorticon" source (unlike the
            // case-insensitive remap above), then a fixed event, and finally one of two events
            // chosen by whether the business engine reports a finished download.
            EventManager.getInstance().post(new EventManager.Task() {
                @Override
                public void run() {
                    String statId = requestFinal.getStatKey();
                    if (!TextUtils.isEmpty(statId)) {
                        StatReporter.getInstance().reportEvent(statId);
                    }
                    if (StrUtils.isEqual("shorticon", requestFinal.getSource())) {
                        String name = "unknown";
                        try {
                            name = MiniQbLauncher.appContext.getApplicationInfo().packageName;
                        } catch (Exception e) {
                        }
                        StatReporter.getInstance().reportEvent("AZTQB12_" + name);
                    }
                    StatReporter.getInstance().reportEvent("AATQB40");
                    StatReporter.getInstance().reportEvent(BusinessEngine.getInstance().isDownloaded() ? "AWTQB37" : "AWTQB38");
                }

                @Override
                public boolean isUiTask() {
                    return false;
                }
            });
            return 0;
        }
    }

    /**
     * Creates a MidPageView for the URL and publishes it both statically and through
     * MidPageHolder. It applies the request's night mode and toolbar options and initialises the
     * tab manager with args cast to IX5WebSettings. It then defers tab opening to a UI task and
     * the statistics to RoutineThread. args must be null or an IX5WebSettings, since anything else
     * throws in the cast; every exception yields 1002.
     */
    private int loadMidPage(final String url, final Context context, EntryParams request, Object args) {
        MidPageHolder.getInstance().setActivity(context);
        try {
            if (tabManager == null) {
                tabManager = new TabManager(context);
            }
            MidPageView pageView = new MidPageView(context, url);
            midPageView = pageView;
            this.currentUrl = url;
            MidPageHolder.getInstance().setMidPageView(pageView);
            pageView.setupPage(request.isVideoType(), request.getSource(), request.getWindowType(), request.isWithAnimation());
            if (request.isNightMode()) {
                BrowserMenu.getInstance().switchNightMode(false);
            }
            if (request.isToolbarHidden()) {
                pageView.hideTopBar();
                pageView.hidePanel();
            }
            // The tab manager receives the new page's URL bar and search bar, so each open rebinds
            // it to the latest page view.
            tabManager.init((IX5WebSettings) args, request.getPositionId(), pageView.urlBar, pageView.searchBar, url);
            FontSizeSettings.getInstance().applyFontSize();
            SourceReporter.getInstance().enterTbsProxy();
            // notRedirect is false when the stored page is the redirect page or when the request
            // uses window type 1. It is read from currentUrl only after currentUrl has just been set
            // to url.
            final boolean notRedirect = (redirectUrl.equalsIgnoreCase(this.currentUrl) || request.getWindowType() == 1) ? false : true;
            // Opening the tab waits for a UI task and is skipped if closeMiniQb has already
            // cleared the tab manager.
            EventManager.getInstance().post(new EventManager.Task() {
                @Override
                public void run() {
                    if (MiniQbLauncher.tabManager != null) {
                        MiniQbLauncher.tabManager.openNewTab(url, context, notRedirect);
                    }
                }

                @Override
                public boolean isUiTask() {
                    return true;
                }
            });
            // The position id of the request being opened; openWithFlag and
            // openWithFlagAndPosition do not set currentRequest.
            final int positionId = request.getPositionId();
            // This runnable reads currentUrl when it runs, not when it is posted, so another open
            // in between changes the URL that is reported.
            RoutineThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    String fromPage = null;
                    // fromPage stays null for the bare default page and for the search, translate,
                    // headsup and download positions. For example, position 8 (LOADURL) on an
                    // ordinary web page reports that page's URL, while position 1 (SEARCH) reports
                    // null.
                    if (!MiniQbLauncher.this.currentUrl.equalsIgnoreCase(MiniQbLauncher.defaultUrl) && positionId != OpenPosition.POSITION_ID_OPEN_MINIQB_SEARCH.ordinal() && positionId != OpenPosition.POSITION_ID_OPEN_MINIQB_TRANSLATE.ordinal() && positionId != OpenPosition.POSITION_ID_OPEN_MINIQB_HEADSUP.ordinal() && positionId != OpenPosition.POSITION_ID_OPEN_MINIQB_DOWNLOAD.ordinal()) {
                        fromPage = MiniQbLauncher.this.currentUrl;
                    }
                    // This compares against the redirect URL rebuilt by openUrlInternal, so only
                    // that exact built URL skips these two events.
                    if (!MiniQbLauncher.this.currentUrl.equalsIgnoreCase(MiniQbLauncher.redirectUrl)) {
                        StatReporter.getInstance().reportEvent("AATQB67");
                        StatReporter.getInstance().reportEvent("AWTQB31");
                    }
                    StatReporter.getInstance().reportEvent("AATZ2");
                    // Login and entry-URL reporting failures are swallowed so that statistics
                    // cannot fail the open.
                    try {
                        MiniQbLoginManager.getInstance().reportLogin(Integer.toString(positionId), fromPage, MiniQbInfoUtils.getWholeMiniQbVersion());
                        StatReporter.getInstance().reportEntryUrl(Integer.toString(positionId), fromPage);
                    } catch (Exception e) {
                    }
                }
            });
            return 0;
        } catch (Exception e) {
            Logger.report(28004, "error=%s", e.getMessage());
            return 1002;
        }
    }

    /**
     * Core URL open. It validates the context, request and URL, drops a duplicate launch, rebuilds
     * redirectUrl, chooses the page URL and deals with a page that is already showing. It then
     * stores the callback before loadMidPage, so the notifyOpened that follows reports
     * "openMiniQb" to this caller.
     */
    private int openUrlInternal(String url, Context context, Object args, EntryParams request, ValueCallback<String> callback) {
        System.currentTimeMillis();
        if (context == null || !(context instanceof Activity) || request == null) {
            Logger.report(28001, "context=%s", String.valueOf(context));
            return 1001;
        } else if (TextUtils.isEmpty(url)) {
            Logger.report(28002, "URL=%s", url);
            return 1001;
        } else if (isDuplicateLaunch(context, context + url)) {
            return 0;
        } else {
            // For example, a host package "com.a" at position 8 yields the redirect page followed
            // by "?channlID=com.a&posID=8".
            StringBuilder sb = new StringBuilder();
            sb.append("http://res.mini.example/tbs/miniqb/redirect.html");
            sb.append("?channlID=").append(PackageUtils.getPackageName2(context));
            int positionId = request.getPositionId();
            sb.append("&posID=").append(positionId);
            redirectUrl = sb.toString();
            // Non-web and internal URLs are replaced by the freshly built redirect URL; other web
            // URLs load as given.
            String pageUrl = (!UrlUtils.isWebUrl(url) || UrlUtils.isInternalUrl(url)) ? redirectUrl : url;
            // When a page is already showing, a download-scheme URL goes to the JS extension and
            // the current page stays. Otherwise the old page closes without animation and without
            // the active-download check before the new one is built.
            if (midPageView != null && (midPageView.isDialogShowing() || MidPageHolder.getInstance().isDialogShowing())) {
                if (tryHandleDownloadScheme(pageUrl, context)) {
                    return 0;
                }
                closeMidPageWith(false, request.getSource(), false);
            }
            this.resultCallback = callback;
            int retCode = loadMidPage(pageUrl, context, request, args);
            if (retCode != 0) {
                return retCode;
            }
            notifyOpened(request.getSource());
            return 0;
        }
    }

    /**
     * On API 24 and above, looks up the authority of this package's support-library FileProvider
     * component and calls its getUriForFile through reflection. It falls back to Uri.fromFile
     * below API 24, when no authority is found, or when any reflective step fails or returns
     * something other than a Uri.
     */
    public static Uri getFileUri(Context context, File file, Intent intent) {
        Uri uri;
        boolean success;
        String authority = "";
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                PackageManager pm = context.getPackageManager();
                ComponentName provider = new ComponentName(context.getPackageName(), "android.support.v4.content.FileProvider");
                authority = pm.getProviderInfo(provider, 0).authority;
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(authority)) {
                uri = null;
                success = false;
            } else {
                try {
                    // setFlags(1) replaces all existing intent flags with
                    // FLAG_GRANT_READ_URI_PERMISSION, and it runs before the content URI is known,
                    // so the flag stays even on the file URI fallback.
                    intent.setFlags(1);
                    Class<?> providerClass = Class.forName("android.support.v4.content.FileProvider");
                    if (providerClass != null) {
                        Method getUriForFile = providerClass.getDeclaredMethod("getUriForFile", new Class[]{Context.class, String.class, File.class});
                        if (getUriForFile != null) {
                            Object result = getUriForFile.invoke((Object) null, new Object[]{context, authority, file});
                            if (result instanceof Uri) {
                                uri = (Uri) result;
                                success = true;
                            } else {
                                uri = null;
                                success = false;
                            }
                        } else {
                            uri = null;
                            success = false;
                        }
                    } else {
                        uri = null;
                        success = false;
                    }
                } catch (Exception e) {
                    uri = null;
                    success = false;
                }
            }
        } else {
            uri = null;
            success = false;
        }
        return !success ? Uri.fromFile(file) : uri;
    }

    /**
     * The method is synchronized and also locks the class inside, which is the same monitor.
     * Because closeMiniQb sets instance to null, the next call builds a fresh launcher, while
     * callers that kept the old reference still hold the old one.
     */
    public static synchronized MiniQbLauncher getInstance() {
        MiniQbLauncher miniQbLauncher;
        synchronized (MiniQbLauncher.class) {
            if (instance == null) {
                instance = new MiniQbLauncher();
            }
            miniQbLauncher = instance;
        }
        return miniQbLauncher;
    }

    // In the main app, maps the old file codes onto the 05xx sequence.
    public static String mapLegacyCode(String fileCode) {
        if (!DownloadManagerProxy.getInstance().isMainApp()) {
            return fileCode;
        }
        String[] oldCodeArr = {"0521", "0523", "0503", "0522", "0505", "0506", "0507", "0508", "0520", "0527", "0528", "0525", "0526", "0524", "0529"};
        String[] newCodeArr = {"0501", "0502", "0503", "0504", "0505", "0506", "0507", "0508", "0509", "0510", "0511", "0512", "0513", "0514", "0515"};
        // A match is found by position in the two arrays: "0521" becomes "0501", "0503" maps to
        // itself, and any code not listed passes through unchanged. In the main app a null
        // fileCode throws at equalsIgnoreCase.
        for (int i = 0; i < oldCodeArr.length; i++) {
            if (fileCode.equalsIgnoreCase(oldCodeArr[i])) {
                return newCodeArr[i];
            }
        }
        return fileCode;
    }

    /**
     * Same provider lookup and reflective getUriForFile as getFileUri, but it writes the result
     * and the MIME type straight into the intent. Any failure falls back to the file URI, and
     * flags are replaced with the read grant whenever an authority is found.
     */
    public static void setFileIntentData(Context context, Intent intent, File file, String mime) {
        boolean success;
        String authority = "";
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                PackageManager pm = context.getPackageManager();
                ComponentName provider = new ComponentName(context.getPackageName(), "android.support.v4.content.FileProvider");
                authority = pm.getProviderInfo(provider, 0).authority;
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(authority)) {
                success = false;
            } else {
                try {
                    intent.setFlags(1);
                    Class<?> providerClass = Class.forName("android.support.v4.content.FileProvider");
                    if (providerClass != null) {
                        Method getUriForFile = providerClass.getDeclaredMethod("getUriForFile", new Class[]{Context.class, String.class, File.class});
                        if (getUriForFile != null) {
                            Object result = getUriForFile.invoke((Object) null, new Object[]{context, authority, file});
                            if (result instanceof Uri) {
                                intent.setDataAndType((Uri) result, mime);
                                success = true;
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    success = false;
                }
            }
        } else {
            success = false;
        }
        if (!success) {
            intent.setDataAndType(Uri.fromFile(file), mime);
        }
    }

    /**
     * Callers pass the file name as extTag. For an APK, dnsFreeType comes from the download sheet
     * and fileType becomes 2 only when that type is 1, otherwise it stays 0. Any other file gives
     * dnsFreeType 0 and fileType 1. The download page is shown before the sheet.
     */
    private void downloadFile(Context context, DownloadTask info, String extTag, String message) {
        int dnsFreeType;
        int fileType = 0;
        if (FileTypeChecker.isApkFile(extTag)) {
            dnsFreeType = QBDownloadSheet.getTaskType(info);
            if (dnsFreeType == 1) {
                fileType = 2;
            }
        } else {
            dnsFreeType = 0;
            fileType = 1;
        }
        new DownloadPage(context).show();
        new StatActions(context).showDownloadSheet(dnsFreeType, fileType, info, message);
    }

    /**
     * StatActions decides whether to show the download sheet or load a URL in a tab. Both outcomes
     * are posted to the content layout's thread and are dropped without notice when MidPageHolder
     * has no content layout.
     */
    private void startDownload(Context context, String url, DownloadTask info, String msg) {
        new StatActions(context).checkDownload(url, info, msg, new DownloadDecision.Listener() {
            @Override
            public void onShowDownload(final Context context, final String originUrl, final DownloadTask info, final String msg) {
                if (MidPageHolder.getInstance().getContentLayout() != null) {
                    MidPageHolder.getInstance().getContentLayout().post(new Runnable() {
                        @Override
                        public void run() {
                            MiniQbLauncher.this.downloadFile(context, info, originUrl, msg);
                        }
                    });
                }
            }

            @Override
            public void onOpenUrl(final Context context, final String url) {
                if (MidPageHolder.getInstance().getContentLayout() != null) {
                    MidPageHolder.getInstance().getContentLayout().post(new Runnable() {
                        @Override
                        public void run() {
                            if (MiniQbLauncher.tabManager != null) {
                                MiniQbLauncher.tabManager.loadUrlInTab(url, context);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Works only when MidPageHolder's activity is this exact context and the URL starts with the
     * downloadQB scheme. Each non-empty query key becomes a JSON string field, and any field that
     * fails to insert is skipped. It returns true only after downloadQB runs; a URL without
     * parameters returns false and is then loaded as a page.
     */
    private boolean tryHandleDownloadScheme(String url, Context context) {
        if (MidPageHolder.getInstance().getActivity() != context) {
            return false;
        }
        if (!TextUtils.isEmpty(url) && url.startsWith("miniqb://javascript/downloadQB")) {
            JsMiniQBExtensions jsExtension = new JsMiniQBExtensions();
            HashMap<String, String> param = UrlUtils.getUrlParams(url);
            if (param != null && !param.isEmpty()) {
                Set<String> keys = param.keySet();
                JSONObject json = new JSONObject();
                for (String key : keys) {
                    if (!TextUtils.isEmpty(key)) {
                        String value = param.get(key);
                        try {
                            json.put(key, value);
                        } catch (Exception e) {
                        }
                    }
                }
                String jsonString = json.toString();
                if (!TextUtils.isEmpty(jsonString)) {
                    jsExtension.downloadQB(jsonString, null);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Image share counterpart of openUrlInternal: it validates, stores the callback, starts the
     * floating page and then notifies. It does not check for duplicate launches.
     */
    private int openWithRequest(Context context, Object args, EntryParams request, ValueCallback<String> callback) {
        System.currentTimeMillis();
        if (context == null || !(context instanceof Activity) || request == null) {
            Logger.report(28001, "context=%s", String.valueOf(context));
            return 1001;
        }
        this.resultCallback = callback;
        int retCode = startFramework(context, request, args);
        if (retCode != 0) {
            return retCode;
        }
        notifyOpened(request.getSource());
        return 0;
    }

    /**
     * Prefix matching lets redirect URLs that carry the query parameters added by openUrlInternal
     * still match, as do paths under the second host.
     */
    public static boolean isRedirectUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://res.mini.example/tbs/miniqb/redirect.html") || url.startsWith("https://h5.mini.example/node/"));
    }

    // The 91 launcher may deliver the same URL twice; a repeat within one second is ignored.
    private boolean isDuplicateLaunch(Context context, String url) {
        try {
            // This applies only when the context belongs to that launcher's package. Every call
            // records its time and key, so in a run of calls at 0, 800 and 1700 ms with the same
            // key, the second and third are both duplicates because the timer restarts at 800.
            if (context == null || !"com.nd.android.pandahome2".equals(context.getPackageName())) {
                return false;
            }
            long current = SystemClock.elapsedRealtime();
            boolean duplicate = current - this.lastLaunchTime < 1000 && this.lastUrl.equals(url);
            this.lastLaunchTime = current;
            this.lastUrl = url;
            return duplicate;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tells the web view wrapper the page started, reports the "openMiniQb" status to the current
     * web view with the source or "fromNativeCall" when the source is empty, and finally passes
     * "openMiniQb" to the stored callback.
     */
    private void notifyOpened(String source) {
        System.currentTimeMillis();
        if (webViewWrapper != null) {
            webViewWrapper.miniQBStart();
        }
        if (TextUtils.isEmpty(source)) {
            notifyStatus("openMiniQb", "fromNativeCall");
        } else {
            notifyStatus("openMiniQb", source);
        }
        if (this.resultCallback != null) {
            this.resultCallback.onReceiveValue("openMiniQb");
        }
    }

    /**
     * In the main app this checks the browser package and otherwise the file manager package. A
     * missing package, or any main-app case, gives "installed and not a debug environment". A file
     * manager that is present is supported unless its versionCode is below 4010002, and there the
     * debug environment is not consulted. For example, versionCode 4010001 gives false.
     */
    public static boolean isQbVersionSupported() {
        boolean supported = true;
        boolean isMainApp = DownloadManagerProxy.getInstance().isMainApp();
        PackageInfo packageInfo = isMainApp ? PackageUtils.getPackageInfo("com.tencent.mtt", appContext, 0) : PackageUtils.getPackageInfo("com.tencent.FileManager", appContext, 0);
        boolean installed = packageInfo != null && !QbConfigBridge.getInstance().isDebugEnv();
        if (packageInfo == null || isMainApp) {
            supported = installed;
        } else if (packageInfo.versionCode < 4010002) {
            supported = false;
        }
        return supported;
    }

    public static boolean isQbInstalled() {
        return PackageUtils.getPackageInfo("com.tencent.mtt", appContext, 0) != null && !QbConfigBridge.getInstance().isDebugEnv();
    }

    /**
     * The result is false unless this is the main app with file reader editing enabled. After
     * that, a present package with versionCode 8800000 gives false and one with 8800001 gives
     * true. A missing package makes tooOld equal to installed, which is false, so the result is
     * true. The debug environment therefore never changes the outcome.
     */
    public static boolean isQbUpgradeNeeded() {
        if (!DownloadManagerProxy.getInstance().isMainApp() || !MiniQbConfig.getInstance().isFileReaderEditEnabled()) {
            return false;
        }
        PackageInfo packageInfo = PackageUtils.getPackageInfo("com.tencent.mtt", appContext, 0);
        boolean installed = packageInfo != null && !QbConfigBridge.getInstance().isDebugEnv();
        boolean tooOld = packageInfo != null ? packageInfo.versionCode < 8800001 : installed;
        return !tooOld;
    }

    public int open(Context context, String url) {
        return openWithCallback(url, context, new EntryParams(url), (ValueCallback<String>) null);
    }

    /**
     * The night-mode toast appears only when the open returns 0.
     */
    public int openNightMode(Context context, String url, int positionId) {
        int retCode = openWithCallback(url, context, new EntryParamsBuilder().setUrl(url).setPositionId(positionId).setUseMini(true).setNightMode(true).build(), (ValueCallback<String>) null);
        if (retCode == 0) {
            ToastHelper.createToast(ResourceUtil.getString("miniqb_enter_full_night_mode"), 0);
        }
        return retCode;
    }

    /**
     * Module container entry. The url argument becomes the request source rather than a URL. A
     * non-Activity context sends -1 to the callback and returns 1001; otherwise the result of
     * startFrameworkWithCallback decides whether the monitor and statistics run.
     */
    public int openWithBundle(Context context, String url, int positionId, Bundle bundle, ValueCallback<Integer> callback) {
        int retCode = 1001;
        if (context == null || !(context instanceof Activity)) {
            Logger.report(28001, "context=%s", context);
            if (callback != null) {
                callback.onReceiveValue(-1);
            }
        } else {
            final EntryParams request = new EntryParamsBuilder().setPositionId(positionId).setSource(url).setBundle(bundle).build();
            appContext = context.getApplicationContext();
            this.currentRequest = request;
            if (StrUtils.isEqualIgnoreCase("shorticon", request.getSource())) {
                request.setPositionId(OpenPosition.POSITION_ID_OPEN_MINIQB_SHORTICON.ordinal());
            }
            retCode = startFrameworkWithCallback(context, (Object) null, request, callback);
            if (retCode == 0) {
                TopAppMonitor.getInstance().setEnabled(request.getMonitorFlag());
                EventManager.getInstance().post(new EventManager.Task() {
                    @Override
                    public void run() {
                        String statId = request.getStatKey();
                        if (!TextUtils.isEmpty(statId)) {
                            StatReporter.getInstance().reportEvent(statId);
                        }
                        if (StrUtils.isEqual("shorticon", request.getSource())) {
                            String name = "unknown";
                            try {
                                name = MiniQbLauncher.appContext.getApplicationInfo().packageName;
                            } catch (Exception e) {
                            }
                            StatReporter.getInstance().reportEvent("AZTQB12_" + name);
                        }
                        StatReporter.getInstance().reportEvent("AATQB40");
                        StatReporter.getInstance().reportEvent(BusinessEngine.getInstance().isDownloaded() ? "AWTQB37" : "AWTQB38");
                    }

                    @Override
                    public boolean isUiTask() {
                        return false;
                    }
                });
            }
        }
        return retCode;
    }

    /**
     * JSON options become request parameters. An empty string, or one whose parse yields null or
     * nothing, falls back to no parameters with the bare redirect page as the default.
     * redirectPending is set before the open and stays set even if the open fails.
     */
    public int openWithParams(Context context, String url, String jsonData) {
        EntryParams request;
        String defaultUrl = defaultRedirectUrl;
        if (TextUtils.isEmpty(jsonData)) {
            request = new EntryParams(null, defaultUrl, url);
        } else {
            HashMap<String, String> params = EntryParams.parseParams(jsonData);
            if (params == null || params.isEmpty()) {
                request = new EntryParams(null, defaultUrl, url);
            } else {
                request = new EntryParams(params, defaultUrl, url);
            }
        }
        this.redirectPending = true;
        return openWithCallback(request.getUrl(), context, request, (ValueCallback<String>) null);
    }

    public int openWithPosition(Context context, String url, String params, int positionId) {
        return openWithCallback(url, context, new EntryParamsBuilder().setPositionId(positionId).setSource(params).setUrl(url).build(), (ValueCallback<String>) null);
    }

    public int openWithHeaders(Context context, String url, String regionValue, Map<String, String> headers) {
        return openWithCallback(url, context, new EntryParams(headers, url, regionValue), (ValueCallback<String>) null);
    }

    public int openUrlWithCallback(Context context, String url, String region, Map<String, String> headers, ValueCallback<String> callback) {
        FileLogger.log("miniqb", "startQBWeb, url=%s", url);
        return openWithCallback(url, context, new EntryParams(headers, url, region), callback);
    }

    /**
     * Return codes: 2002 for a non-Activity context or an empty path, 2003 for an unsupported
     * file, 2005 when configuration disables the reader, 2004 when setup throws, and 0 on success.
     * Statistics and the login report run first, before any validation, so rejected calls are
     * counted as well.
     */
    public int showFileReader(Context context, String filePath, Map<String, String> assocFiles) {
        int ret = 0;
        StatReporter.getInstance().reportEvent("AHNG700");
        FileLogger.log("FileReaderView", "showFileReaderView:%s", filePath);
        Logger.report(20002, "file=%s, args=%s", filePath, String.valueOf(assocFiles));
        try {
            MiniQbLoginManager.getInstance().reportLogin(Integer.toString(statPositionId), (String) null, MiniQbInfoUtils.getWholeMiniQbVersion());
            StatReporter.getInstance().reportEntryUrl(Integer.toString(statPositionId), (String) null);
        } catch (Exception e) {
        }
        // An existing reader is closed and logged as an error event before the new request is
        // checked.
        if (this.fileReaderView != null) {
            closeFileReaderView();
            FileLogger.log("FileReaderView", "show error");
            StatReporter.getInstance().reportEvent("AHNG710");
        }
        if (context == null || !(context instanceof Activity)) {
            Logger.report(28005, "context=%s", String.valueOf(context));
            return 2002;
        } else if (TextUtils.isEmpty(filePath)) {
            Logger.report(28006, "filepath=%s", filePath);
            return 2002;
        } else {
            if (!FileReaderView.canOpenInReader(context, filePath)) {
                Logger.report(28007, "filepath=%s", filePath);
                // A file the reader cannot open still proceeds only when unsupported-gray is
                // enabled, the extension is in the supported list and no reader app is installed.
                if (!MiniQbConfig.getInstance(context).isNonsupportGrayEnabled() || !FileReaderView.isSupportedExtension(context, filePath) || InstalledAppChecker.getInstance().isReaderAppInstalled()) {
                    return 2003;
                }
            }
            boolean enabled = context != null ? MiniQbConfig.getInstance(context).canOpenFileReader() : false;
            if (!enabled) {
                Logger.report(28008, "config=false");
                return 2005;
            }
            try {
                // For the two host package checks, a supported browser version hands the file to
                // the reader SDK and reports the open. Only the first check also finishes the
                // activity.
                if (context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
                    if (isQbVersionSupported()) {
                        FileReaderView.openWithReaderSdk(context, filePath);
                        onFileReaderOpened();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        return 0;
                    }
                } else if (context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.androidqqmail") && isQbVersionSupported()) {
                    FileReaderView.openWithReaderSdk(context, filePath);
                    onFileReaderOpened();
                    if (context instanceof Activity) {
                    }
                    return 0;
                }
                // The dismiss listener holds the reader field and the callback for this reader
                // until it is dismissed.
                this.fileReaderView = new FileReaderView(context, filePath, assocFiles);
                this.fileReaderView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FileLogger.log("FileReaderView", "showFileReaderView::recover");
                        // A reader already replaced by a newer one leaves the field and callback to it.
                        if (MiniQbLauncher.this.fileReaderView != null && MiniQbLauncher.this.fileReaderView != dialog) {
                            return;
                        }
                        if (MiniQbLauncher.this.fileReaderView != null) {
                            MiniQbLauncher.this.fileReaderView = null;
                        }
                        MiniQbLauncher.this.onFileReaderClosed();
                    }
                });
                this.fileReaderView.setBackgroundBitmap((Bitmap) null);
                // "fileReaderOpened" is sent before show(), so the callback hears of the open even
                // if show later fails.
                onFileReaderOpened();
                this.fileReaderView.show();
                return ret;
            } catch (Exception e) {
                FileLogger.log("FileReaderView", "showFileReaderView with exception: " + e);
                // On failure the field is cleared so the next call does not try to close a
                // half-built reader.
                this.fileReaderView = null;
                Logger.report(28009, "error=%s", e.getMessage());
                return 2004;
            }
        }
    }

    /**
     * Image share entry. The bitmaps, local flags and extra data travel in the request to
     * startFramework; originUrl is not put into the request. Statistics follow only on a zero
     * result.
     */
    public int openWithImages(Context context, Map<String, Bitmap> bitmaps, Map<String, Boolean> localFlags, Map<String, byte[]> reserved, int positionId, String originUrl) {
        int retCode;
        if (context == null || !(context instanceof Activity)) {
            Logger.report(28001, "context=%s", context);
            retCode = 1001;
        } else {
            final EntryParams request = new EntryParamsBuilder().setPositionId(positionId).setBitmaps(bitmaps).setLocalFlags(localFlags).setExtraData(reserved).build();
            appContext = context.getApplicationContext();
            this.currentRequest = request;
            if (StrUtils.isEqualIgnoreCase("shorticon", request.getSource())) {
                request.setPositionId(OpenPosition.POSITION_ID_OPEN_MINIQB_SHORTICON.ordinal());
            }
            retCode = openWithRequest(context, (Object) null, request, (ValueCallback<String>) null);
            if (retCode == 0) {
                TopAppMonitor.getInstance().setEnabled(request.getMonitorFlag());
                EventManager.getInstance().post(new EventManager.Task() {
                    @Override
                    public void run() {
                        String statId = request.getStatKey();
                        if (!TextUtils.isEmpty(statId)) {
                            StatReporter.getInstance().reportEvent(statId);
                        }
                        if (StrUtils.isEqual("shorticon", request.getSource())) {
                            String name = "unknown";
                            try {
                                name = MiniQbLauncher.appContext.getApplicationInfo().packageName;
                            } catch (Exception e) {
                            }
                            StatReporter.getInstance().reportEvent("AZTQB12_" + name);
                        }
                        StatReporter.getInstance().reportEvent("AATQB40");
                        StatReporter.getInstance().reportEvent(BusinessEngine.getInstance().isDownloaded() ? "AWTQB37" : "AWTQB38");
                    }

                    @Override
                    public boolean isUiTask() {
                        return false;
                    }
                });
            }
        }
        return retCode;
    }

    /**
     * Sends currentUrl as a VIEW intent to the external browser's main activity. It does nothing
     * when currentUrl is null or empty, and exceptions such as ActivityNotFoundException when that
     * app is absent are swallowed.
     */
    @SuppressLint({"NewApi"})
    public void openInQb(Context context) {
        try {
            if (this.currentUrl != null && (this.currentUrl == null || !TextUtils.isEmpty(this.currentUrl))) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(this.currentUrl));
                intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Downloads at once when a download has already finished or Wi-Fi is active. Otherwise it
     * shows a two-button dialog whose title and confirm label come from type, with any type other
     * than 1 or 2 falling back to the type 1 text. Confirm dismisses and then downloads; the
     * second button has only a label. The scrim is hidden when the mid page is ready.
     */
    public void showDownloadUpgradeDialog(final Context context, int type, final String url, final String filename, final String mime, final Bundle extra) {
        final String upgradeTitle = ResourceUtil.getStringRes("x5_qb_download_upgrade_to_qqbrowser", "string");
        if (BusinessEngine.getInstance().isDownloaded() || Apn.isWifiNow()) {
            BusinessEngine.getInstance().startDownloadWithDefaultListener(context, filename, mime, upgradeTitle, url, extra);
            return;
        }
        String title = "升级专业版,查看更多精彩";
        String confirmBtn = "下载";
        switch (type) {
            case 1:
                title = "升级专业版,查看更多精彩";
                confirmBtn = "下载";
                break;
            case 2:
                title = "您当前处于非wifi环境,是否继续下载?";
                confirmBtn = "继续";
                break;
        }
        final ButtonListDialog dialog = new ButtonListDialog(context, 2);
        dialog.setTitleText(title);
        dialog.setSubtitleVisible(false);
        dialog.setButtonText(0, confirmBtn, -11756806, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BusinessEngine.getInstance().startDownloadWithDefaultListener(context, filename, mime, upgradeTitle, url, extra);
            }
        });
        dialog.setButtonText(1, "取消");
        dialog.setScrimHidden(MidPageHolder.getInstance().isMidPageReady());
        dialog.show();
    }

    public void startIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * The wrapper is created only on the first call, so later class loaders are ignored, while
     * appContext and startupTag are overwritten every time.
     */
    public void init(Context appContext2, DexClassLoader cls, String startupTag2) {
        if (webViewWrapper == null) {
            webViewWrapper = new MidPageWebViewWrapper(cls);
        }
        appContext = appContext2.getApplicationContext();
        this.startupTag = startupTag2;
    }

    /**
     * The openUrlInternal result is discarded, so failures are visible only through the logs.
     */
    public void openWithFlag(Context context, Object args, String url, boolean useMini) {
        openUrlInternal(url, context, args, new EntryParamsBuilder().setUrl(url).setUseMini(useMini).build(), (ValueCallback<String>) null);
    }

    public void openWithFlagAndPosition(Context context, Object args, String url, boolean useMini, String source, int positionId) {
        openUrlInternal(url, context, args, new EntryParamsBuilder().setUrl(url).setSource(source).setPositionId(positionId).setUseMini(useMini).build(), (ValueCallback<String>) null);
    }

    /**
     * The page mode is read before any page is opened, so when no page existed the mode is 0 and
     * the direct sheet path runs. A page that is not showing opens at the referer URL with the
     * DOWNLOAD position (5). Mode 1 uses the decision flow in startDownload.
     */
    public void openDownloadIfNeeded(Context context, String url, String originUrl, DownloadTask info, String msg) {
        int mode = midPageView != null ? midPageView.getMode() : 0;
        if (!isMidPageShowing()) {
            openWithFlagAndPosition(context, (Object) null, url, false, (String) null, OpenPosition.POSITION_ID_OPEN_MINIQB_DOWNLOAD.ordinal());
            StatReporter.getInstance().reportEvent("AZTQB14");
        }
        if (mode == 1) {
            startDownload(context, originUrl, info, msg);
        } else {
            downloadFile(context, info, originUrl, msg);
        }
    }

    /**
     * Ignores non-Activity contexts. A URL or referer equal to the bare redirect page is replaced
     * by the rebuilt redirectUrl, and an empty referer is also replaced. The task takes its file
     * name from the URL, disposition and MIME type. Afterwards the tab manager's delayed task is
     * stopped so it does not run after the download starts.
     */
    public void downloadUrl(Context context, String originUrl, String method, byte[] postData, String cookie, String disposition, String mime, long size, String from, String userAgent) {
        String sizeStr;
        if (context != null && (context instanceof Activity)) {
            MidPageHolder.getInstance().setActivity(context);
            if (defaultRedirectUrl.equals(originUrl)) {
                originUrl = redirectUrl;
            }
            final String referer = (defaultRedirectUrl.equals(from) || TextUtils.isEmpty(from)) ? redirectUrl : from;
            final DownloadTask info = new DownloadTask();
            info.userAgent = userAgent;
            info.url = originUrl;
            String fileName = info.fileName = DownloadFileUtils.normalizeFileName(UrlUtils.guessFileName(originUrl, disposition, mime));
            info.fileSize = size;
            info.referer = referer;
            info.mimeType = mime;
            info.downloadType = 4;
            // POST requests set an extra flag on the task, and a non-empty body is copied with the
            // platform default charset.
            if (!TextUtils.isEmpty(method) && method.equalsIgnoreCase("post")) {
                info.flags |= 131072;
                if (postData != null && postData.length > 0) {
                    info.postData = new String(postData);
                }
            }
            String msg = StrUtils.formatFileSize(info.fileSize);
            // A size of 0 shows the unknown-size text instead of the formatted size.
            if (info.fileSize == 0) {
                sizeStr = ResourceUtil.getStringRes("x5_midpage_download_file_size_unknown_des", "string");
            } else {
                sizeStr = msg;
            }
            openDownloadIfNeeded(context, referer, fileName, info, sizeStr);
            TabManager webManager = getInstance().getWebManager();
            if (webManager != null) {
                webManager.stopDelayedTask();
            }
        }
    }

    /**
     * Needs both init's wrapper and a current main web view; otherwise the status is dropped.
     */
    public void notifyStatus(String status, String args) {
        WeakReference<IX5WebViewBase> currentView;
        if (webViewWrapper != null && (currentView = webViewWrapper.getCurrentMainWebview()) != null) {
            webViewWrapper.notifyTbsMiniQbStatus(currentView, status, args);
        }
    }

    public void closeMidPage(boolean showAnim) {
        closeMidPageWith(showAnim, "fromNativeCall", true);
    }

    /**
     * With checkDownload set, an active download shows the exit dialog instead of closing. The
     * holder's activity is cleared in every case, including when there is no page or the dialog
     * was shown instead.
     */
    public void closeMidPageWith(boolean animate, String source, boolean checkDownload) {
        if (midPageView != null) {
            if (!checkDownload) {
                midPageView.closeWithAnimation(source, animate);
            } else if (DownloadManager.getInstance().hasActiveTask()) {
                midPageView.showExitDownloadDialog();
            } else {
                midPageView.closeWithAnimation(source, animate);
            }
        }
        MidPageHolder.getInstance().clearActivity();
    }

    /**
     * The source and checkDownload arguments do not affect the outcome; the page is dismissed and
     * the field cleared.
     */
    public void closeFloatingPage(boolean animate, String source, boolean checkDownload) {
        if (floatingPage != null) {
            floatingPage.dismissWithAnimation(source, animate);
            floatingPage = null;
        }
    }

    public boolean isM57Blink() {
        if (webViewWrapper != null) {
            return webViewWrapper.isM57Blink();
        }
        return false;
    }

    /**
     * Applies the same acceptance rules as showFileReader without opening anything. Files the
     * reader handles follow the configuration switch; other files pass only with unsupported-gray
     * enabled, no reader app installed and a supported extension.
     */
    public boolean canOpenFile(Context context, String fileName) {
        boolean canOpen;
        if (context == null || TextUtils.isEmpty(fileName)) {
            return false;
        }
        boolean readerEnabled = MiniQbConfig.getInstance(context).canOpenFileReader();
        if (FileReaderView.canOpenInReader(context, fileName)) {
            canOpen = readerEnabled;
        } else if (!MiniQbConfig.getInstance(context).isNonsupportGrayEnabled() || InstalledAppChecker.getInstance().isReaderAppInstalled() || !FileReaderView.isSupportedExtension(context, fileName)) {
            canOpen = false;
        } else {
            canOpen = readerEnabled;
        }
        return canOpen;
    }

    /**
     * Sends the close status once and then drops the callback, so later statuses reach nobody
     * until another open stores a callback.
     */
    public void onFileReaderClosed() {
        if (this.resultCallback != null) {
            this.resultCallback.onReceiveValue("fileReaderClosed");
            this.resultCallback = null;
        }
    }

    public void closeFramework(boolean animate, String source, boolean checkDownload) {
        if (framework != null) {
            framework.doClose();
            framework = null;
        }
    }

    /**
     * True only when the ad_params query value begins with one of the two listed prefixes.
     */
    public boolean isAdUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> arr = UrlUtils.getUrlParams(url);
            if (!TextUtils.isEmpty(arr.get("ad_params"))) {
                String appParams = arr.get("ad_params");
                return !TextUtils.isEmpty(appParams) && (appParams.startsWith("gdt|") || appParams.startsWith("gtd,"));
            }
        }
        return false;
    }

    public void onFileReaderOpened() {
        if (this.resultCallback != null) {
            this.resultCallback.onReceiveValue("fileReaderOpened");
        }
    }

    public void closeWithReason(String source) {
        closeMidPageWith(false, source, true);
    }

    /**
     * Tears down in order: the callback hears "closeMiniQb" first, then the tab manager, the proxy
     * session, the page view, the cached bitmaps and the singleton are released, along with the UI
     * caches. resultCallback, webViewWrapper, framework, floatingPage and appContext are not
     * cleared here.
     */
    public synchronized void closeMiniQb() {
        if (this.resultCallback != null) {
            this.resultCallback.onReceiveValue("closeMiniQb");
        }
        if (tabManager != null) {
            tabManager.destroy();
            tabManager = null;
        }
        SourceReporter.getInstance().exitTbsProxy();
        if (midPageView != null) {
            midPageView.release();
            midPageView = null;
        }
        snapshotBitmap = null;
        instance = null;
        MidPageHolder.reset();
        BrowserMenu.releaseMemory();
        MultiWindowController.reset();
        SuggestPopupManager.release();
        UiCache.release();
        NotifyToast.clear();
        PageFlipLayout.BitmapPool.clear();
        StatReporter.getInstance().reportEvent(BusinessEngine.getInstance().isDownloaded() ? "AATQB74" : "AATQB75");
    }

    public void sendToWeb(String url) {
        if (tabManager != null) {
            // The URL is loaded with a null context, and nothing happens when no tab manager
            // exists.
            tabManager.loadUrlInTab(url, (Context) null);
        }
    }

    public void reset() {
    }

    public MidPageWebViewWrapper getWebViewWrapper() {
        return webViewWrapper;
    }

    public boolean isMidPageShowing() {
        return midPageView != null && midPageView.isDialogShowing();
    }

    public void closeMidPageDefault() {
        closeMidPageWith(false, "fromNativeCall", true);
    }

    public TabManager getWebManager() {
        return tabManager;
    }

    /**
     * The toolbar opened the bottom menu: the long-press popup closes, as it does for the address
     * bar's buttons.
     */
    public void onMenuShown() {
        if (midPageView != null && midPageView.getPopupMenu() != null) {
            midPageView.getPopupMenu().dismiss();
        }
    }

    /**
     * Returns the page's toolbar container as the page state listener, or null when no page view
     * exists.
     */
    public PageStateListener getMidPageSession() {
        if (midPageView != null) {
            return midPageView.getToolbarContainer();
        }
        return null;
    }

    public void closeFileReaderView() {
        if (this.fileReaderView != null) {
            this.fileReaderView.close();
            this.fileReaderView = null;
        }
    }

    /**
     * Reports the flag set by openWithParams only while the current request has redirect enabled.
     */
    public boolean isRedirectPending() {
        if (this.currentRequest == null || !this.currentRequest.isRedirectEnabled()) {
            return false;
        }
        return this.redirectPending;
    }

    public void clearRedirectPending() {
        this.redirectPending = false;
    }

    public boolean isFirstLaunch() {
        return this.pendingLaunch;
    }

    public void markLaunched() {
        this.pendingLaunch = false;
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }

    /**
     * Callers use ordinal() as the numeric position id, so reordering or inserting constants
     * changes the ids that are reported and compared; for example DOWNLOAD is 5 and SHORTICON is
     * 6.
     */
    public enum OpenPosition {
        POSITION_ID_OPEN_MINIQB_NONE,
        POSITION_ID_OPEN_MINIQB_SEARCH,
        POSITION_ID_OPEN_MINIQB_TRANSLATE,
        POSITION_ID_OPEN_MINIQB_LONGCLICK,
        POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE,
        POSITION_ID_OPEN_MINIQB_DOWNLOAD,
        POSITION_ID_OPEN_MINIQB_SHORTICON,
        POSITION_ID_OPEN_MINIQB_QBLOG,
        POSITION_ID_OPEN_MINIQB_LOADURL,
        POSITION_ID_OPEN_MINIQB_SPLICE,
        POSITION_ID_OPEN_MINIQB_BUBBLE,
        POSITION_ID_OPEN_MINIQB_HEADSUP,
        POSITION_ID_OPEN_MINIQB_LONGCLICK_URL,
        POSITION_ID_OPEN_MINIQB_91DESK_HOTWORD,
        POSITION_ID_OPEN_MINIQB_91DESK_SEARCH,
        POSITION_ID_OPEN_MINIQB_91DESK_SECOND_PAGE
    }
}
