/*
 * Shows one file inside a full-screen Dialog. The constructor reads the launch extras (menu data
 * and style) and then builds a flip container. Its main page holds a title bar, a body and an
 * optional bottom bar of feature buttons; the body is a ReaderContainer, a music player for mp3,
 * or an upgrade banner for formats it cannot open. The ReaderContainer reports back through
 * numbered commands in onCommand, which toggle the bars and fullscreen, pass on search results and
 * drive the PDF password prompt. A feature button either hands the file to an external reader
 * activity through openInReaderSdk, or starts a download or upgrade whose install listener later
 * replays the action stored in pendingAction. close() unregisters the listeners, and dismiss()
 * releases the views and sends an exit broadcast when the host is one particular package.
 */
package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.LoginUtils;
import com.tencent.mtt.filereader.music.SingleTrackMusicPlayer;
import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.ui.menu.UpgradeView;
import com.tencent.mtt.miniqb.base.ui.suggest.PageState;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;
import com.tencent.mtt.miniqb.basemodule.info.StorageUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogBuilder;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.OpenWithCallback;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.OpenWithDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBAlertDialog;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessInfo;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask;
import com.tencent.mtt.miniqb.download.business.qbbridge.SilentInstaller;
import com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil;
import com.tencent.mtt.miniqb.download.engine.tbsdownload.DownloadManagerProxy;
import com.tencent.mtt.miniqb.download.engine.tbsdownload.DownloadOptions;
import com.tencent.mtt.miniqb.launch.EventManager;
import com.tencent.mtt.miniqb.logging.Logger;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.FlipListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Dialog that implements ReaderContainer.ReaderCallback, so the ReaderContainer it creates in
 * createReaderView sends its commands straight back into onCommand on this instance.
 */
public class FileReaderView extends Dialog implements ReaderContainer.ReaderCallback {

    /**
     * Computed once when the class loads, from the external storage root. getTempDirPath uses it
     * only when DownloadFileUtils reports the SD card as available; otherwise it falls back to the
     * app cache directory.
     */
    private static final String TBS_DIR = Environment.getExternalStorageDirectory() + File.separator + "tencent" + File.separator + "tbs";
    /**
     * Static, so it is shared by every FileReaderView in the process. In the shown code it is only
     * ever set to true, in command 12, so the hint condition there can pass at most once per
     * process.
     */
    static boolean sdkHintShown = false;
    /**
     * isTextExtension lower-cases its argument before comparing, so every entry here has to stay
     * lower case or it will not match.
     */
    private static final String[] TEXT_FORMATS = {"ini", "log", "bat", "php", "js", "lrc"};
    private SingleTrackMusicPlayer musicPlayer = null;
    /**
     * One-shot guard for hideTopBar. Only hideTopBar sets it, and nothing in the shown code resets
     * it, not even resetReader.
     */
    private boolean closing = false;
    private boolean barAnimating = false;
    /**
     * Key under which openDocument and commands 5009/5010 store the numeric feature id in the
     * bundle sent to the external reader.
     */
    private String featureIdKey = "REQ_FEATURE_ID";
    /**
     * Stack of pages told apart by view id: 100 is the background from setBackgroundBitmap, 101
     * the main layout, 103 the plugin panel, and 104/106 the recent-files and feedback panels.
     * onFlipFinished and onBackPressed branch on the id of the top view.
     */
    private PageFlipView contentView = null;
    private ReaderPopupMenu menuPopup = null;
    private FindInPageBar findListener = null;
    /**
     * Together with fullHeight, selects which content height createReaderView puts in the reader
     * bundle. hasTopBar also decides whether the reader view gets a top margin equal to the title
     * bar height.
     */
    private boolean hasTopBar = false;
    private boolean fullHeight = false;
    /**
     * Parsed from the "style" extra in applyStyle and compared against ThemeColors.Style ordinals.
     * It stays 0 when the extra is missing or is not an integer.
     */
    int readerStyle = 0;
    Bitmap backgroundBitmap = null;
    /**
     * Rebuilt by applyStyle. It holds only the resolved top bar color, written as a decimal int
     * string.
     */
    Map<String, String> extraParams = null;
    private Map<String, String> launchParams = null;
    /**
     * thirdCtx and callbackComponent both come from the "menuData" JSON in parseMenuData. The
     * default branch of the menu click listener uses them to tell the caller which custom menu
     * item was tapped.
     */
    JSONObject thirdCtx = null;
    ComponentName callbackComponent = null;
    /**
     * This key, the permission and the action below are read only by dismiss, to build the exit
     * broadcast that carries the launch token.
     */
    private String exitDataKey = "filereader_exit_broadcast_data";
    private String messagePermission = "com.tencent.mm.permission.MM_MESSAGE";
    private String callbackAction = "com.tencent.mm.ui.ACTION_MINIQB_CALLBACK";
    /**
     * Set to 48dp in pixels by initViews. It becomes the reader top margin and is reported to the
     * reader in commands 5045 and 5047.
     */
    private int titleBarHeight;
    /**
     * Holds the last offset the reader sent in command 5046. resetReader sets it back to
     * titleBarHeight.
     */
    int titleHeightCache;
    /**
     * Filled from the reader's reply to query 58 in command 12. While it is true, canToggleBar
     * refuses reader-driven bar changes unless the dialog is fullscreen or barHidden is set.
     */
    boolean hasSearchSupport;
    ReaderTitleBar titleBar;
    ReaderButtonIds bottomBar;
    private UpgradeBanner toolbarView;
    private View panelView;
    CommonFunctionWindow noteView;
    FeedbackWebPanel pluginPanel;
    LinearLayout contentLayout;
    FrameLayout rootLayout;
    Context context;
    /**
     * Created lazily in createReaderView and released and cleared by resetReader. Many onCommand
     * cases and the install listener call it without a null check, so they assume a reader view
     * exists.
     */
    private ReaderContainer readerView;
    /**
     * Changes when reloadFile loads another file. launchPath keeps the original launch string,
     * which the menu callback and the exit token still use.
     */
    private String filePath;
    private String launchPath;
    boolean visibleFlag;
    /**
     * barHidden, userToggledBar, bflagState and fullscreen are reset together in resetReader.
     * bflagState is -1 until command 5037 sets it to 1 or 0.
     */
    private boolean barHidden;
    private boolean userToggledBar;
    private int bflagState;
    boolean fullscreen;
    /**
     * Action to replay once an install finishes: -1 none, 0 re-run the current feature button, 1
     * open recent files, 2 open in edit mode and close. installListener.onInstallFinished reads
     * it.
     */
    private int pendingAction;
    /**
     * ensureDownloadListener assigns a ReaderDownloadBarListener here, so that class is a subtype
     * of QBDownloadListenerImp. One instance is reused for every download, and its stat ids are
     * overwritten per action.
     */
    private QBDownloadListenerImp downloadListener;
    QBLinearLayout downloadBar;
    EllipsizeTextView downloadText;
    Context appContext;
    /**
     * Bound to the main looper, so work posted from listener callbacks runs on the UI thread
     * whichever thread delivered the callback.
     */
    Handler mainHandler;
    private BusinessInfo installListener;
    private DownloadOptions statListener;

    private PageState pageState = new PageState(true);

    public FileReaderView(Context context, String filePath, Map<String, String> extras) {
        // The fields are given their defaults before anything else, because parseMenuData,
        // applyStyle and initViews read them. Fields with initializers, including those declared
        // at the end of the class, are set before this body runs.
        super(context);
        this.titleBarHeight = 0;
        this.titleHeightCache = 0;
        this.hasSearchSupport = false;
        this.toolbarView = null;
        this.panelView = null;
        this.noteView = null;
        this.pluginPanel = null;
        this.visibleFlag = true;
        this.barHidden = false;
        this.userToggledBar = false;
        this.bflagState = -1;
        this.fullscreen = false;
        this.pendingAction = -1;
        this.downloadListener = null;
        this.downloadBar = null;
        this.downloadText = null;
        this.mainHandler = new Handler(Looper.getMainLooper());
        BusinessInfo installListener = new BusinessInfo() {
            public boolean onInstalling() {
                return false;
            }

            @Override
            public boolean onInstallFinished() {
                // Only the flag-8 branch overwrites this. Every other feature branch passes its id
                // directly, and the final else passes -1, which openDocument then leaves out of
                // the bundle.
                int feature = -1;
                if(-1 != FileReaderView.this.pendingAction) {
                    if(FileReaderView.this.pendingAction == 0) {
                        // The current feature flag is recomputed from filePath and bflagState and
                        // mapped to a feature id. 8 and 16384 give 4012, 4096 and 8192 give 4013,
                        // 2048 gives 4020 and 512 gives 4014, and each of these keeps the dialog
                        // open. Flag 1024 sends reader command 5036 instead. Any other value, such
                        // as 0 for an unsupported extension, launches with feature -1 and closes
                        // the dialog.
                        if(FileReaderView.this.computeFeatureFlags() == 8) {
                            FileReaderView.this.openDocument(false, 4012, false, (Bundle)null);
                            feature = 4012;
                        } else if(FileReaderView.this.computeFeatureFlags() == 16384) {
                            FileReaderView.this.openDocument(false, 4012, false, (Bundle)null);
                        } else if(FileReaderView.this.computeFeatureFlags() == 4096) {
                            FileReaderView.this.openDocument(false, 4013, false, (Bundle)null);
                        } else if(FileReaderView.this.computeFeatureFlags() == 8192) {
                            FileReaderView.this.openDocument(false, 4013, false, (Bundle)null);
                        } else if(FileReaderView.this.computeFeatureFlags() == 2048) {
                            FileReaderView.this.openDocument(false, 4020, false, (Bundle)null);
                        } else if(FileReaderView.this.computeFeatureFlags() == 512) {
                            FileReaderView.this.openDocument(false, 4014, false, (Bundle)null);
                        } else if(FileReaderView.this.computeFeatureFlags() == 1024) {
                            FileReaderView.this.readerView.doCommand(Integer.valueOf(5036), (Object)null, (Object)null);
                            // The bottom bar update is posted through mainHandler so it runs on
                            // the main looper, whichever thread delivered onInstallFinished.
                            FileReaderView.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(FileReaderView.this.bottomBar != null) {
                                        FileReaderView.this.bottomBar.onPluginInstalled();
                                    }

                                }
                            });
                        } else {
                            FileReaderView.this.openDocument(false, feature, true, (Bundle)null);
                        }
                    } else if(FileReaderView.this.pendingAction == 2) {
                        // Pending action 2 comes from showXlsEditUpgrade through startDownload. It
                        // reopens the file in edit mode (isXls adds EditMode=true) with feature
                        // 4020 and closes this dialog.
                        FileReaderView.this.openDocument(true, 4020, true, (Bundle)null);
                    } else if(FileReaderView.this.pendingAction == 1) {
                        FileReaderView.this.openRecentFiles();
                    }
                }

                // Returns true whether or not any action was pending. With pendingAction -1
                // nothing is replayed.
                return true;
            }

            public boolean onUninstallFinished() {
                return false;
            }
        };
        this.installListener = installListener;
        // Forwards each stat key it receives straight to StatReporter. It is registered with
        // StringResUtil later in the constructor.
        DownloadOptions statListener = new DownloadOptions() {
            @Override
            public void onStat(String key) {
                StatReporter.getInstance().reportEvent(key);
            }
        };
        this.statListener = statListener;
        this.extraBundle = null;
        this.readerCallback = null;
        this.passwordCallback = null;
        this.passwordDialog = null;
        this.filePath = filePath;
        // launchPath is not changed by reloadFile, so the custom menu callback and the exit token
        // keep referring to the file the dialog was first opened with.
        this.launchPath = filePath;
        this.launchParams = extras;
        OnShowListener onShowListener = new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        };
        this.setOnShowListener(onShowListener);
        if(context != null) {
            this.appContext = context.getApplicationContext();
        }

        StringResUtil.getInstance().registerObserver(statListener);
        // The popup has to exist before parseMenuData and applyStyle run, since both call into it;
        // initViews comes last because it reads filePath, the menu and the resolved style.
        this.menuPopup = new ReaderPopupMenu(context);
        this.parseMenuData(extras);
        this.applyStyle(extras);
        this.initViews(context);
    }

    /**
     * Acts only when upgrades are enabled and the reader app is not installed. After 50 ms it
     * reports a stat, opens the update dialog through startDownload with pendingAction 0, and
     * records that the popup was shown. Either the one-time "shown after install" flag is set, or
     * the timestamp behind shouldShowUpgradeBanner's one-day check is updated.
     */
    private void scheduleUpgradeBanner() {
        if(MiniQbConfig.getInstance(this.context).isUpgradeEnabled() && !InstalledAppChecker.getInstance().isReaderAppInstalled()) {
            // new Handler() binds to the calling thread's looper, so this has to be called from a
            // thread that has one. Its only caller here is onCommand case 5030.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StatReporter.getInstance().reportEvent("AHNG50");
                    String title = StringResUtil.getString("reader_upgrade_common_title");
                    String content = MiniQbConfig.getInstance(FileReaderView.this.context).isEditButtonEnabled()
                            ? "46种文档格式全支持，压缩包轻松查看\nXLSX可编辑，手机快速修改\n查看全部手机文档，便捷分类"
                            : "46种文档格式全支持，压缩包轻松查看\n查看全部手机文档，便捷分类";
                    Bundle extraBundle = UpgradeView.buildBundle(MiniQbLauncher.statPositionId, "MiniQB", MiniQbLauncher.mapLegacyCode("0507"));
                    StatIds ids = new StatIds("AHNG51", "AHNG52", "AHNG53");
                    FileReaderView.this.startDownload(FileReaderView.this.getContext(), title, content, "升级", ResourceUtil.getDrawable("filereader_downloadqb_banner_small"), false, 0, ids, extraBundle);
                    // If the package is already downloaded and this popup has not been shown
                    // since, only the one-time flag is set and the timestamp is left alone.
                    // Otherwise the time is stored, which pushes the next popup back by at least a
                    // day.
                    if(StringResUtil.getInstance().isDownloaded() && !MidPageSettings.getUpdateQbPopupShowFileReaderStatus(FileReaderView.this.context)) {
                        MidPageSettings.setUpdateQbPopupShowFileReaderStatus(FileReaderView.this.context, true);
                    } else {
                        MidPageSettings.setUpdateLastTimeUpdateqbPopupShowed(FileReaderView.this.context, System.currentTimeMillis());
                    }
                }
            }, 50L);
        }
    }

    /**
     * Reader commands 5001/5002 may change the bars only when search is unsupported, when in
     * fullscreen, or when barHidden is set. Example: hasSearchSupport=true, fullscreen=false,
     * barHidden=false gives false, so both commands are ignored.
     */
    private boolean canToggleBar() {
        return !this.hasSearchSupport || this.fullscreen || this.barHidden;
    }

    /**
     * Turns the launch extras into a Bundle for the external reader. It returns null when params
     * is null or when the outer try fails, for example when menuData is not valid JSON;
     * openDocument then sends no feature id.
     */
    private static Bundle buildReaderBundle(Context ctx, Map<String, String> params) {
        Bundle bundle = null;
        if(params != null) {
            try {
                Bundle result = new Bundle();
                // The style defaults to "0" when the key is missing, so the receiver always gets a
                // style string.
                String style = "0";
                if(params.get("style") != null) {
                    style = params.get("style");
                }

                result.putString("style", style);

                try {
                    // Color.parseColor throws on a missing or malformed value. The exception is
                    // swallowed, so topBarBgColor is simply left out.
                    result.putInt("topBarBgColor", Color.parseColor(params.get("topBarBgColor")));
                } catch (Exception ignored) {
                }

                if(params != null && params.containsKey("menuData")) {
                    String menuData = params.get("menuData");
                    JSONObject menuObj = new JSONObject(menuData);
                    JSONArray jArray = menuObj.getJSONArray("menuItems");
                    if(jArray != null) {
                        ArrayList<Bitmap> resArray = new ArrayList<>();

                        // Each item's drawable is looked up by resource id and its bitmap is
                        // stored in resArray. The item's iconResId is then rewritten to its index,
                        // so the receiver can find the bitmap in resArray by position.
                        for(int i = 0; i < jArray.length(); ++i) {
                            try {
                                JSONObject item = (JSONObject)jArray.get(i);
                                int iconResid = item.getInt("iconResId");
                                Drawable drawable = ctx.getResources().getDrawable(iconResid);
                                resArray.add(i, ((BitmapDrawable)drawable).getBitmap());
                                item.put("iconResId", i);
                            } catch (Exception ignored) {
                            }
                        }

                        result.putParcelableArrayList("resArray", resArray);
                    }

                    // The menu JSON is written back after the loop so the receiver sees the
                    // rewritten icon indexes.
                    result.putString("menuData", menuObj.toString());
                }

                bundle = result;
            } catch (Exception ignored) {
            }
        }

        return bundle;
    }

    /**
     * The base directory is created with mkdir, which creates only the last path element. The
     * method returns the absolute path of the "TbsReaderTemp" subdirectory, or null if either
     * directory is unavailable or anything throws.
     */
    public static String getTempDirPath(Context mContext) {
        File tempDir;
        String tempDirPath = null;
        if(DownloadFileUtils.isSdCardAvailable()) {
            tempDir = new File(TBS_DIR);
        } else {
            tempDir = DownloadFileUtils.getCacheDir(mContext);
        }

        if(tempDir != null) {
            try {
                if(!tempDir.exists()) {
                    tempDir.mkdir();
                }

                File readerTemp = DownloadFileUtils.createDir(tempDir, "TbsReaderTemp");
                if(readerTemp != null) {
                    tempDirPath = readerTemp.getAbsolutePath();
                }
            } catch (Exception ignored) {
            }
        }

        return tempDirPath;
    }

    /**
     * Returns the MimeTypeMap type for the extension when there is one. Otherwise the supplied
     * fallback comes back unchanged; an empty ext also returns it.
     */
    static String resolveMimeType(String ext, String mime) {
        if(!TextUtils.isEmpty(ext)) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extMime = mimeTypeMap.getMimeTypeFromExtension(ext);
            if(!TextUtils.isEmpty(extMime)) {
                mime = extMime;
            }
        }

        return mime;
    }

    static void attachFileToIntent(Context context, Intent intent, File file, String mimetype) {
        MiniQbLauncher.setFileIntentData(context, intent, file, mimetype);
    }

    /**
     * 解析第三方传入的菜单数据
     */
    private void parseMenuData(Map<String, String> menuInfoMap) {
        // Any failure, including menuData that is not valid JSON, is swallowed and leaves the menu
        // items unset.
        try {
            if(menuInfoMap != null && menuInfoMap.containsKey("menuData")) {
                String menuData = menuInfoMap.get("menuData");
                JSONObject dataObj = new JSONObject(menuData);
                JSONArray array = null;
                String pkgName = null;
                String className = null;

                // The three reads share one try, so a missing "pkgName" also leaves className and
                // the menu array null. setItems then receives a null array.
                try {
                    pkgName = dataObj.getString("pkgName");
                    className = dataObj.getString("className");
                    array = dataObj.getJSONArray("menuItems");
                } catch (Exception ignored) {
                }

                // -1 is passed to setItems when "itemShowFlag" is absent or unreadable.
                int itemShowFlag = -1;

                try {
                    if(!dataObj.isNull("thirdCtx")) {
                        this.thirdCtx = dataObj.getJSONObject("thirdCtx");
                    }

                    if(!dataObj.isNull("itemShowFlag")) {
                        itemShowFlag = dataObj.getInt("itemShowFlag");
                    }
                } catch (Exception ignored) {
                }

                // The callback target is set only when both names are present. Otherwise custom
                // menu clicks send an intent with no explicit component.
                if(pkgName != null && className != null) {
                    this.callbackComponent = new ComponentName(pkgName, className);
                }

                this.menuPopup.setItems(array, itemShowFlag);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * 显示或隐藏标题栏和底部栏
     */
    private void setBarsHidden(boolean hidden, boolean animated) {
        // When showing, the bars are brought to the front first, so they draw above the reader
        // view that createReaderView adds to rootLayout after them. The bottom bar is optional,
        // but titleBar has to exist already, which initViews ensures.
        if(!hidden) {
            if(this.bottomBar != null) {
                this.bottomBar.bringToFront();
            }

            this.titleBar.bringToFront();
        }

        if(this.bottomBar != null) {
            this.bottomBar.setHidden(hidden, animated);
        }

        this.titleBar.setHidden(hidden, animated);
    }

    /**
     * The check applies only when the music feature is enabled. The extension is compared
     * case-insensitively, so "a/Song.MP3" gives true and "a/Song.wav" gives false.
     */
    public static boolean isMp3File(Context context, String filePath) {
        boolean isMp3 = false;
        if(MiniQbConfig.getInstance(context).isMusicFeatureEnabled()) {
            String fileExt = getFileExtension(filePath);
            if(!TextUtils.isEmpty(fileExt)) {
                String lowerExt = fileExt.toLowerCase();
                isMp3 = lowerExt.equals("mp3");
            }
        }

        return isMp3;
    }

    public static boolean openInReaderSdk(Context context, String sDocument, int source, String sFormat, HashMap<String, String> sdkparam, Bundle param) {
        boolean started = false;

        try {
            // Extras are built in this order: the non-empty sdkparam entries, a host id, the
            // source type with a path (0) or URL (1), the format, the file data, the login type
            // and the optional bundle. Any exception, such as no activity handling the action,
            // returns false.
            Intent intent = new Intent("com.tencent.QQBrowser.action.sdk.document");
            if(sdkparam != null) {
                Set<String> keys = sdkparam.keySet();
                if(keys != null) {
                    for(String key : keys) {
                        String val = sdkparam.get(key);
                        if(!TextUtils.isEmpty(val)) {
                            intent.putExtra(key, val);
                        }
                    }
                }
            }

            File file = new File(sDocument);
            // The host id is 1 when this app's package name contains the checked package string,
            // and 3 otherwise. The same rule appears in openWithExternalApp.
            if(context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
                intent.putExtra("key_reader_sdk_id", 1);
            } else {
                intent.putExtra("key_reader_sdk_id", 3);
            }

            intent.putExtra("key_reader_sdk_type", source);
            if(source == 0) {
                intent.putExtra("key_reader_sdk_path", sDocument);
            } else if(source == 1) {
                intent.putExtra("key_reader_sdk_url", sDocument);
            }

            intent.putExtra("key_reader_sdk_format", sFormat);
            // The MIME type is built from a fixed prefix plus the format string, so format "pdf"
            // ends in "/pdf". setFileIntentData attaches the file under that type.
            String mimeVal = "mtt/" + sFormat;
            FileReaderView.attachFileToIntent(context, intent, file, mimeVal);
            String mode = LoginUtils.getLoginType(context.getApplicationContext());
            intent.putExtra("loginType", mode);
            if(param != null) {
                intent.putExtra("key_reader_sdk_extrals", param);
            }

            // The target package depends on whether DownloadManagerProxy reports the main app.
            // openRecentFiles makes the same choice.
            if(DownloadManagerProxy.getInstance().isMainApp()) {
                intent.setPackage("com.tencent.mtt");
            } else {
                intent.setPackage("com.tencent.FileManager");
            }

            context.startActivity(intent);
            started = true;
        } catch (Exception ignored) {
        }

        return started;
    }

    /**
     * Launch strings are either a raw path or a JSON object. "/sdcard/a.pdf" is not JSON and comes
     * back unchanged; {"path":"/sdcard/a.pdf"} gives "/sdcard/a.pdf"; JSON without "path" comes
     * back whole; an empty or null input gives null.
     */
    public static String extractFilePath(String jsonstring) {
        String ret = null;
        if(!TextUtils.isEmpty(jsonstring)) {
            JSONObject dataobj = null;

            try {
                dataobj = new JSONObject(jsonstring);
            } catch (Exception e) {
                ret = jsonstring;
                return ret;
            }

            if(dataobj != null) {
                if(!dataobj.isNull("path")) {
                    ret = dataobj.optString("path");
                } else {
                    ret = jsonstring;
                }
            } else {
                ret = jsonstring;
            }
        }

        return ret;
    }

    /**
     * 构建视图界面
     */
    private void initViews(Context context) {
        // Feature 1 is Window.FEATURE_NO_TITLE. requestWindowFeature has to be called before
        // setContentView, which is why it comes first here.
        this.requestWindowFeature(1);
        this.context = context;
        // This vertical layout becomes page 101 of contentView. It holds rootLayout, which in turn
        // holds the title bar, the file view and the bottom bar.
        this.contentLayout = new LinearLayout(this.getContext());
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setLayoutParams(titleLayoutParams);

        this.titleBarHeight = ViewUtils.dpToPx(48.0F);
        // The anonymous FrameLayout notifies EventManager after every frame it draws. It also
        // reacts to configuration changes before handing them to the superclass.
        this.rootLayout = new FrameLayout(this.getContext()) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                EventManager.getInstance().onFrameDrawn();
            }

            @Override
            protected void onConfigurationChanged(Configuration newConf) {
                // 1 is Configuration.ORIENTATION_PORTRAIT, and returning to portrait leaves
                // fullscreen. The landscape branch (2) does nothing.
                if(newConf.orientation == 1) {
                    if(FileReaderView.this.fullscreen) {
                        FileReaderView.this.exitFullscreen();
                    }
                } else if(newConf.orientation == 2) {
                    ;
                }

                // The reader is told the new screen size, minus the status bar when the window is
                // a normal one. Example: 1080x1920 with a 72px status bar gives
                // notifySizeChanged(1080, 1848).
                int screenWidth = DeviceUtils.getScreenWidth(FileReaderView.this.context);
                int screenHeight = DeviceUtils.getScreenHeight(FileReaderView.this.context);
                boolean hasStatusBar = DeviceUtils.isNormalWindow(FileReaderView.this.getWindow());
                if(hasStatusBar) {
                    screenHeight -= DeviceUtils.getStatusBarHeight();
                }

                if(FileReaderView.this.readerView != null) {
                    FileReaderView.this.readerView.notifySizeChanged(screenWidth, screenHeight);
                }

                // An open find dialog and an open menu popup are dismissed, since they were
                // positioned for the old configuration.
                if(FindInPageDialog.getCurrent() != null && FindInPageDialog.getCurrent().isShowing()) {
                    FindInPageDialog.getCurrent().dismiss();
                }

                if(FileReaderView.this.menuPopup != null && FileReaderView.this.menuPopup.isShowing()) {
                    FileReaderView.this.menuPopup.dismiss();
                }

                super.onConfigurationChanged(newConf);
            }
        };

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(-1, -1);
        this.rootLayout.setLayoutParams(rootParams);
        this.contentLayout.addView(this.rootLayout);
        // ReaderTopBar is stored in a ReaderTitleBar field, so it is a subtype. buildLayout gets
        // the same height as the constructor.
        this.titleBar = new ReaderTopBar(this.getContext(), this.titleBarHeight);
        this.titleBar.buildLayout(this.titleBarHeight);
        // The exit button reports a stat and calls hideTopBar, which starts the flip away from the
        // content page once per dialog.
        this.titleBar.setExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG75"));
                FileReaderView.this.hideTopBar();
            }
        });
        // getFileName can return null, for example for an empty path, so a fixed fallback title is
        // used instead.
        String fileTitle = getFileName(this.filePath);
        if(TextUtils.isEmpty(fileTitle)) {
            fileTitle = "文件";
        }

        this.titleBar.setTitle(fileTitle);
        this.titleBar.setActionListener(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG703"));
                    View.OnClickListener listener = FileReaderView.this.createMenuClickListener();
                    // Mode 101 is used in fullscreen and 100 otherwise. The popup's x is the menu
                    // button's right edge minus the popup width minus 8dp; for example a right
                    // edge of 1080, width 400 and 8dp=24px at 3x density give x=656, with y at the
                    // button's bottom.
                    FileReaderView.this.menuPopup.setMode(FileReaderView.this.fullscreen?101:100);
                    FileReaderView.this.menuPopup.showMenu(listener);
                    int menuBottom = FileReaderView.this.titleBar.getMenuBottom();
                    int x = FileReaderView.this.titleBar.getMenuRight() - FileReaderView.this.menuPopup.getWidth2() - ViewUtils.dpToPx(8.0F);
                    FileReaderView.this.menuPopup.showAt(x, menuBottom);
                } catch (Exception ignored) {
                }

            }
        });
        this.rootLayout.addView(this.titleBar);
        this.contentView = new PageFlipView(context);
        this.contentView.setAnimateFirstView(false);
        // Id 101 marks the main page. onBackPressed maps it to hideTopBar, and onFlipFinished
        // treats every id other than 100 as "stay open".
        this.contentLayout.setId(101);
        this.contentView.addView(this.contentLayout);
        this.contentView.resetFlipState();
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -1);
        this.contentView.setLayoutParams(contentParams);
        this.contentView.addListener(new FlipListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onFlipProgress(float offset, int page) {
            }

            @Override
            public void onFlipAnimationStart(int page) {
            }

            // curId defaults to 100, so a flip that leaves no top view closes the dialog as well.
            // So does landing on the id-100 background inserted by setBackgroundBitmap. Either way
            // a stat is reported.
            @Override
            public void onFlipFinished(int page, boolean fromUser) {
                int curId = 100;
                if(FileReaderView.this.contentView.getTopView() != null) {
                    curId = FileReaderView.this.contentView.getTopView().getId();
                }

                if(curId == 100) {
                    FileReaderView.this.close();
                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG705"));
                } else {
                    switch(page) {
                        default:
                            break;
                    }
                }

            }
        });
        // 不支持的格式显示升级提示，mp3 使用音乐播放器，其余交给阅读器
        if(!canOpenInReader(context, this.filePath)) {
            this.showUnsupportedBanner();
        } else if(isMp3File(context, this.filePath)) {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-1, -1);
            contentParams.topMargin = this.titleBarHeight;
            if(this.musicPlayer == null) {
                // The player is created only if none exists, and it gets the extracted plain path
                // rather than the raw launch string. Its container fills rootLayout.
                this.musicPlayer = new SingleTrackMusicPlayer(this.context, extractFilePath(this.filePath), this);
            }

            this.rootLayout.addView(this.musicPlayer.getContainerView(), param);
        } else {
            // Only files that go to the reader are recorded in ReadRecordManager. Unsupported
            // formats and mp3 files are not.
            ReadRecordManager.getInstance().addRecord(this.filePath);
            this.createReaderView(context, this.filePath);
        }
        // The content view is set only after every page and child has been added.
        super.setContentView(this.contentView);
        Window window = this.getWindow();
        // Flag 2 is FLAG_DIM_BEHIND and 8 is FLAG_NOT_FOCUSABLE. Gravity 51 is TOP|LEFT. Together
        // with the transparent background and the match_parent layout, the dialog covers the whole
        // screen without dimming.
        window.clearFlags(2);
        window.clearFlags(8);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = 51;
        attributes.y = 0;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(-1, -1);
        super.setCanceledOnTouchOutside(true);
        ReaderContainer.getReaderDrawable(this.getContext(), 5016);
        // The bottom bar is built before setBarsHidden, so when bars are shown it is brought to
        // the front too.
        this.initBottomBar();
        this.setBarsHidden(false, false);
        // When the feature flag includes 1024 (pdf), the bottom bar starts hidden. Command 5037
        // later makes it visible and decides whether that button is enabled.
        if(this.bottomBar != null && (this.computeFeatureFlags() & 1024) != 0) {
            this.bottomBar.setHidden(true, false);
        }

    }

    /**
     * 设置阅读器显示基本属性
     */
    private void applyStyle(Map<String, String> params) {
        // Does nothing at all for null params, so extraParams stays null and ThemeColors keeps
        // whatever values it had.
        if(params != null) {
            int navbgcolor;
            try {
                if(params != null && params.containsKey("style")) {
                    String style = params.get("style");
                    if(!TextUtils.isEmpty(style)) {
                        this.readerStyle = Integer.parseInt(style);
                    }
                }
            } catch (Exception ignored) {
            }

            // ThemeColors is static, so the style and color set here apply to every reader in the
            // process. The default style ordinal sets -1 (opaque white), and the other named style
            // sets a fixed dark color.
            ThemeColors.style = this.readerStyle;
            if(this.readerStyle == ThemeColors.Style.MINIQB_FILEREADER_DEFAULT_STYLE.ordinal()) {
                ThemeColors.topBarColor = -1;
            } else if(this.readerStyle == ThemeColors.Style.MINIQB_FILEREADER_WECHAT_STYLE.ordinal()) {
                ThemeColors.topBarColor = -13223363;
            }

            try {
                // An explicit "topBarBgColor" overrides the style color. A value that
                // Color.parseColor rejects is swallowed and leaves the style color in place.
                if(params != null && params.containsKey("topBarBgColor")) {
                    String colorString = params.get("topBarBgColor");
                    if(!TextUtils.isEmpty(colorString)) {
                        navbgcolor = Color.parseColor(colorString);
                        ThemeColors.topBarColor = navbgcolor;
                    }
                }
            } catch (Exception ignored) {
            }

            // The resolved color is stored as a decimal string; for example -1 is stored as "-1".
            this.extraParams = new HashMap<>();
            this.extraParams.put("topBarBgColor", Integer.toString(ThemeColors.topBarColor));
            if(this.menuPopup != null) {
                this.menuPopup.setBackgroundColor(ThemeColors.topBarColor);
            }
        }

    }

    /**
     * 是否能用内置阅读器打开
     */
    public static boolean canOpenInReader(Context context, String filePath) {
        // Both platform support and a supported extension, or mp3, are required. The stat naming
        // the unsupported extension is reported even when the platform check also fails.
        boolean platformSupported = ReaderWizard.isSupportCurrentPlatform(context);
        boolean supportExt = ReaderWizard.isSupportExt(getFileExtension(filePath)) || isMp3File(context, filePath);
        if(!supportExt) {
            StatReporter.getInstance().reportEvent("AHNG711_" + getFileExtension(filePath));
        }

        return platformSupported && supportExt;
    }

    /**
     * The name is taken from the JSON "path" only when the JSON also has a non-empty "ext". In
     * every other case DownloadFileUtils.getFileName is applied to the whole input string. An
     * empty input returns null.
     */
    public static String getFileName(String jsonstring) {
        String ret = null;
        if(!TextUtils.isEmpty(jsonstring)) {
            boolean jsonhasext = false;
            JSONObject dataobj = null;

            try {
                dataobj = new JSONObject(jsonstring);
            } catch (Exception ignored) {
            }

            String path = null;
            if(dataobj != null) {
                if(!dataobj.isNull("ext") && !TextUtils.isEmpty(dataobj.optString("ext"))) {
                    jsonhasext = true;
                }

                if(!dataobj.isNull("path")) {
                    path = dataobj.optString("path");
                } else {
                    path = jsonstring;
                }
            } else {
                path = jsonstring;
            }

            if(jsonhasext) {
                if(!TextUtils.isEmpty(path)) {
                    ret = DownloadFileUtils.getFileName(path);
                }
            } else {
                ret = DownloadFileUtils.getFileName(jsonstring);
            }
        }

        return ret;
    }

    private void showXlsEditUpgrade(String statId, String bundlePos) {
        // Acts only when the installed version lacks support and the edit button is enabled. The
        // first time, it also starts the upgrade and clears the first-open flag, so that step runs
        // once per setting.
        boolean isSupportQBVersion = MiniQbLauncher.isQbVersionSupported();
        if(!isSupportQBVersion && MiniQbConfig.getInstance(this.context).isEditButtonEnabled()) {
            if(!isSupportQBVersion) {
                if(MidPageSettings.getUpdateXlsSwitchFirsttimeOpen(this.context)) {
                    StringResUtil.getInstance().startUpgrade();
                    MidPageSettings.setUpdateXlsSwitchFirsttimeOpen(this.context, false);
                }

                StatReporter.getInstance().reportEvent(statId);
                StatReporter.getInstance().reportEvent("AHNG93");
                StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1121"));
                String title = StringResUtil.getString("reader_upgrade_xls_edit_title");
                Bundle extraBundle = UpgradeView.buildBundle(MiniQbLauncher.statPositionId, "MiniQB", bundlePos, "11261");
                StatIds ids = new StatIds(StringResUtil.getInstance().remap("BMSY1122"), StringResUtil.getInstance().remap("BMSY1126"), StringResUtil.getInstance().remap("BMSY1127"));
                extraBundle.putString("stat_downloadStart", StringResUtil.getInstance().remap("BMSY1123"));
                extraBundle.putString("stat_downloadSuccess", StringResUtil.getInstance().remap("BMSY1124"));
                // actionId 2 is stored as pendingAction, so when the install finishes the listener
                // reopens the file in edit mode and closes this dialog.
                this.startDownload(this.getContext(), title, null, "升级", null, false, 2, ids, extraBundle);
            }

        }
    }

    /**
     * 检测扩展名是否在外部打开格式列表中
     */
    public static boolean isSupportedExtension(Context context, String filePath) {
        // The extension is compared case-insensitively against ReaderFormats.EXTERNAL_EXTS. An
        // empty extension returns false without scanning.
        boolean supported = false;
        String fileExt = getFileExtension(filePath);
        if(!TextUtils.isEmpty(fileExt)) {
            String[] exts = ReaderFormats.EXTERNAL_EXTS;

            for(String ext : exts) {
                if(ext.equalsIgnoreCase(fileExt)) {
                    supported = true;
                    break;
                }
            }
        }

        return supported;
    }

    /**
     * Returns null for an empty path, or when the extracted file does not exist, in which case a
     * toast is shown. Callers that use the result without checking will throw and have to handle
     * that.
     */
    private Intent buildViewIntent(String file, String ext) {
        Intent intent = null;
        if(!TextUtils.isEmpty(file)) {
            String path = extractFilePath(file);
            File f = new File(path);
            if(!f.exists()) {
                ToastHelper.show("no file", 0);
            } else {
                intent = new Intent("android.intent.action.VIEW");
                // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed when starting from a non-activity
                // context. Files other than .apk also get 1073741824, FLAG_ACTIVITY_NO_HISTORY.
                intent.setFlags(268435456);
                if(!path.endsWith(".apk")) {
                    intent.addFlags(1073741824);
                }

                try {
                    String mimeType = this.getMimeTypeOf(file);
                    // getFileExtension returns "" rather than null, so ext.equals is safe here.
                    // The epub fallback is used only when neither the table nor MimeTypeMap knows
                    // the type.
                    if(mimeType == null && ext.equals("epub")) {
                        mimeType = "application/epub+zip";
                    }

                    attachFileToIntent(this.getContext(), intent, f, mimeType);
                } catch (Exception ignored) {
                }
            }
        }

        return intent;
    }

    /**
     * Returns "" for empty input, never null. A JSON "ext" is the default, and the path's own
     * suffix overrides it.
     */
    public static String getFileExtension(String strJson) {
        String extension = "";
        if(TextUtils.isEmpty(strJson)) {
            return extension;
        } else {
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(strJson);
            } catch (Exception ignored) {
            }

            String path = strJson;
            if(jsonObject != null) {
                if(!jsonObject.isNull("ext")) {
                    extension = jsonObject.optString("ext");
                }
                if(!jsonObject.isNull("path")) {
                    path = jsonObject.optString("path");
                }
            }

            if(TextUtils.isEmpty(path)) {
                path = strJson;
            }

            // 路径中带有扩展名时以路径为准
            int dotIndex = path.lastIndexOf('.');
            if(dotIndex > -1 && dotIndex < path.length() - 1) {
                String pathExt = path.substring(dotIndex + 1);
                if(pathExt.indexOf(File.separatorChar) <= -1) {
                    extension = pathExt;
                }
            }

            return extension;
        }
    }

    /**
     * Launches the external reader for a local file (source 0), using the process name as
     * ChannelID and the launcher position id as PosID, with no extra bundle.
     */
    public static boolean openWithReaderSdk(Context context, String filePath) {
        HashMap<String, String> param = new HashMap<>();
        param.put("ChannelID", context.getApplicationContext().getApplicationInfo().processName);
        param.put("PosID", Integer.toString(MiniQbLauncher.statPositionId));
        return openInReaderSdk(context, extractFilePath(filePath), 0, getFileExtension(filePath), param, (Bundle)null);
    }

    private void createReaderView(Context context, String filePath) {
        Bundle func = new Bundle();
        // Uses this.filePath for the path but the parameter for the extension. Callers here pass
        // the same value for both.
        func.putString("filePath", extractFilePath(this.filePath));
        func.putBoolean("menu_show", false);
        func.putString("fileExt", getFileExtension(filePath));
        func.putString("tempPath", getTempDirPath(context));
        // The content height is the display height minus the title bar and the status bar
        // (hasTopBar), the full height (fullHeight), or minus the status bar only. Example: 1920 −
        // 144 − 72 = 1704 in the first case. If the lookup throws, the key is left out.
        if(this.hasTopBar) {
            try {
                func.putInt("set_content_view_height", ((WindowManager)context.getApplicationContext().getSystemService("window")).getDefaultDisplay().getHeight() - this.titleBarHeight - DeviceUtils.getStatusBarHeight());
            } catch (Throwable ignored) {
            }
        } else if(this.fullHeight) {
            try {
                func.putInt("set_content_view_height", ((WindowManager)context.getApplicationContext().getSystemService("window")).getDefaultDisplay().getHeight());
            } catch (Throwable ignored) {
            }
        } else {
            try {
                func.putInt("set_content_view_height", ((WindowManager)context.getApplicationContext().getSystemService("window")).getDefaultDisplay().getHeight() - DeviceUtils.getStatusBarHeight());
            } catch (Throwable ignored) {
            }
        }

        // Kept so that command 5012 with value 0 can reopen the file with the same bundle.
        this.extraBundle = func;
        if(this.readerView == null) {
            this.readerView = new ReaderContainer(context, this);
        }

        // openFile runs only if the container accepts the extension. The view is added to
        // rootLayout either way.
        if(this.readerView.canOpenFile(getFileExtension(this.filePath), false)) {
            this.readerView.openFile(func, this.getToolbarView());
        }

        FrameLayout.LayoutParams readerParams = new FrameLayout.LayoutParams(-1, -1);
        if(this.hasTopBar) {
            readerParams.topMargin = this.titleBarHeight;
        }

        this.rootLayout.addView(this.readerView, readerParams);
    }

    /**
     * The argument is lower-cased first, so "LOG" gives true. An empty or null argument gives
     * false.
     */
    public static boolean isTextExtension(String ext) {
        boolean isText = false;
        if(!TextUtils.isEmpty(ext)) {
            String lowerExt = ext.toLowerCase();
            String[] formats = TEXT_FORMATS;

            for(String s : formats) {
                if(lowerExt.equals(s)) {
                    isText = true;
                    break;
                }
            }
        }

        return isText;
    }

    private static String getMimeTypeForExt(String ext) {
        return "chm".equals(ext)?"text/plain":("epub".equals(ext)?"application/epub":"*/*");
    }

    /**
     * 通过文件扩展名获取Mime类型
     */
    private String getMimeTypeOf(String filepath) {
        // The extension gets a leading dot because MIME_TABLE keys include it. The table is
        // checked first, then MimeTypeMap with the dot stripped. The result is null when neither
        // knows the extension or the extension is empty.
        String mimeType = null;
        String ext = getFileExtension(filepath);
        if(!TextUtils.isEmpty(ext)) {
            ext = "." + ext;
            int len = ReaderFormats.MIME_TABLE.length;

            for(int i = 0; i < len; ++i) {
                if(ext.equals(ReaderFormats.MIME_TABLE[i][0])) {
                    mimeType = ReaderFormats.MIME_TABLE[i][1];
                    break;
                }
            }

            if(mimeType == null) {
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                mimeType = mimeTypeMap.getMimeTypeFromExtension(ext.substring(1));
            }
        }

        return mimeType;
    }

    private void shareFile() {
        Intent share = new Intent();

        try {
            String ext = getFileExtension(this.filePath);
            String mimeType = "*/*";
            mimeType = resolveMimeType(ext, mimeType);
            if("*/*".equals(mimeType)) {
                mimeType = getMimeTypeForExt(ext);
            }

            // When the host package name contains the checked string, the send intent targets a
            // fixed share activity in that package. Otherwise it is an implicit ACTION_SEND.
            if(this.context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
                share.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                StatReporter.getInstance().reportEvent("AHNG882");
            } else {
                StatReporter.getInstance().reportEvent("AHNG883");
            }

            share.setAction("android.intent.action.SEND");
            share.setType(mimeType);
            share.addFlags(268435456);
            String file = extractFilePath(this.filePath);
            File f = new File(file);
            if(!f.exists()) {
                ToastHelper.show("no file", 0);
            } else {
                // The file is attached as EXTRA_STREAM through MiniQbLauncher.getFileUri. A
                // missing file shows a toast instead, and any exception is swallowed.
                share.putExtra("android.intent.extra.STREAM", MiniQbLauncher.getFileUri(this.context, f, share));
                this.context.startActivity(share);
            }
        } catch (Exception ignored) {
        }

    }

    private void openWithExternalApp() {
        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1107"));
        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1108"));
        final String fileExt = getFileExtension(this.filePath);
        // The package remembered for this extension is tried first. If buildViewIntent returns
        // null or starting the activity fails, the preference is removed and the chooser dialog
        // below is shown instead.
        String lastApp = ReaderSettings.getInstance().getString("ReadRecord_LASTAPP_" + fileExt);
        if(lastApp != null) {
            try {
                Intent lastAppIntent = this.buildViewIntent(this.filePath, fileExt);
                lastAppIntent.setPackage(lastApp);
                lastAppIntent.addFlags(268435456);
                this.context.startActivity(lastAppIntent);
                return;
            } catch (Exception e) {
                ReaderSettings.getInstance().removeString("ReadRecord_LASTAPP_" + fileExt);
            }
        }

        // The chooser dialog runs only when a view intent could be built, meaning the file exists.
        Intent parentIntent = this.buildViewIntent(this.filePath, fileExt);
        if(parentIntent != null) {
            if(this.context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
                parentIntent.putExtra("key_reader_sdk_id", 1);
            } else {
                parentIntent.putExtra("key_reader_sdk_id", 3);
            }

            OpenWithDialog openDialog = new OpenWithDialog(this.context, new OpenWithCallback() {
                boolean installStarted = false;
                BusinessTask businessTask = null;

                @Override
                public void onDismiss() {
                    if(this.businessTask != null) {
                        StringResUtil.getInstance().unregisterDownloadListener(this.businessTask);
                    }

                }

                @Override
                public void onAppSelected(Intent data, ResolveInfo item, boolean alwaysopen) {
                    try {
                        // An explicit component is set when the activity name is known; otherwise
                        // only the package is set and the system resolves the activity inside it.
                        ActivityInfo activityInfo = item.activityInfo;
                        if(activityInfo.name != null) {
                            data.setClassName(activityInfo.packageName, activityInfo.name);
                        } else {
                            data.setPackage(activityInfo.packageName);
                        }

                        data.addFlags(268435456);
                        FileReaderView.this.context.startActivity(data);
                        // The package is remembered only when alwaysopen is true.
                        if(alwaysopen) {
                            ReaderSettings.getInstance().saveString("ReadRecord_LASTAPP_" + fileExt, activityInfo.packageName);
                        }
                    } catch (Exception ignored) {
                    }

                }

                @Override
                public void onInstallClicked(String text, BusinessTask task) {
                    // installStarted feeds isDownloading, so the dialog shows the install as in
                    // progress after the click.
                    this.installStarted = true;
                    this.businessTask = task;
                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1109"));
                    Bundle upgradeBundle = UpgradeView.buildBundle(MiniQbLauncher.statPositionId, "MiniQB", MiniQbLauncher.mapLegacyCode("0520"), "11266");
                    StringResUtil.getInstance().startDownload(FileReaderView.this.context, StringResUtil.getInstance().remap("BMSY1112"), StringResUtil.getInstance().remap("BMSY1113"), null, task, upgradeBundle);
                }

                @Override
                public boolean showRecommend() {
                    return true;
                }

                @Override
                public File getFile() {
                    return null;
                }

                @Override
                public boolean isDownloading() {
                    return this.installStarted;
                }

                @Override
                public boolean isDefaultChecked() {
                    return false;
                }

                @Override
                public void onRecommendShown() {
                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1110"));
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    // Finishing the chooser closes the whole reader dialog.
                    FileReaderView.this.close();
                }
            }, parentIntent);
            openDialog.show();
            // Resets pendingAction after the dialog is shown, so an install finishing from here
            // does not replay an earlier feature action.
            this.setPendingAction(-1);
            if(StringResUtil.getInstance().isDownloaded()) {
                StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG718"));
            } else {
                StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG706"));
            }
        }

    }

    /**
     * Returns the upgrade banner only when the end feature is enabled and the reader app is not
     * installed, creating it once and reusing it. Otherwise openFile receives null.
     */
    private View getToolbarView() {
        UpgradeBanner banner = null;
        if(MiniQbConfig.getInstance(this.context).isEndEnabled()) {
            if(!InstalledAppChecker.getInstance().isReaderAppInstalled()) {
                if(this.toolbarView == null) {
                    this.toolbarView = new UpgradeBanner(this.context, this);
                }

                banner = this.toolbarView;
            }
        }

        return banner;
    }

    private void initBottomBar() {
        if(MiniQbConfig.getInstance(this.context).isAdvFeatureEnabled()) {
            // bottomBar is assigned before computeFeatureFlags runs, so that call records the file
            // extension on the new bar.
            this.bottomBar = new ReaderButtonIds(this.getContext());
            final int buttons = this.computeFeatureFlags();
            this.bottomBar.addButtons(buttons);
            this.bottomBar.refresh();
            this.bottomBar.setActionListener(new ReaderButtonIds.ActionListener() {
                @Override
                public void onItemAction(int action) {
                }

                @Override
                public void onPrimaryAction() {
                }

                @Override
                public void onSecondaryAction() {
                }

                @Override
                public void onThirdAction() {
                }

                @Override
                public void onFourthAction() {
                }

                @Override
                public void onFifthAction() {
                }

                @Override
                public void onFlaggedAction(int action) {
                    switch(action) {
                        case 4:
                            if(FileReaderView.this.userToggledBar) {
                                FileReaderView.this.setFullscreenPending(!FileReaderView.this.barHidden);
                            }

                            FileReaderView.this.readerView.doCommand(Integer.valueOf(5015), (Object)null, (Object)null);
                            break;
                        case 8:
                        case 512:
                        case 1024:
                        case 2048:
                        case 4096:
                        case 8192:
                        case 16384:
                            boolean isSupportQBVersion = MiniQbLauncher.isQbVersionSupported();
                            boolean isUpgrade = StringResUtil.getInstance().isDownloaded();
                            // With a supported version, each flag opens the file in the external
                            // reader with its feature id and reports two stats. The dialog stays
                            // open because close is false.
                            if(isSupportQBVersion) {
                                if(action == 8) {
                                    FileReaderView.this.openDocument(false, 4012, false, (Bundle)null);
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1143"));
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG809"));
                                } else if(action == 4096) {
                                    FileReaderView.this.openDocument(false, 4013, false, (Bundle)null);
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1164"));
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG817"));
                                } else if(action == 8192) {
                                    FileReaderView.this.openDocument(false, 4013, false, (Bundle)null);
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1171"));
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG856"));
                                } else if(action == 2048) {
                                    FileReaderView.this.openDocument(false, 4020, false, (Bundle)null);
                                    if("xlsx".equalsIgnoreCase(FileReaderView.this.bottomBar.getFileExt())) {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1129"));
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG841"));
                                    } else if("pptx".equalsIgnoreCase(FileReaderView.this.bottomBar.getFileExt())) {
                                        StatReporter.getInstance().reportEvent("AHNG896");
                                        StatReporter.getInstance().reportEvent("AHNG899");
                                    } else if("docx".equalsIgnoreCase(FileReaderView.this.bottomBar.getFileExt())) {
                                        StatReporter.getInstance().reportEvent("AHNG889");
                                        StatReporter.getInstance().reportEvent("AHNG892");
                                    }
                                } else if(action == 1024) {
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1157"));
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG813"));
                                    FileReaderView.this.registerEventListener();
                                    FileReaderView.this.readerView.doCommand(Integer.valueOf(5036), (Object)null, (Object)null);
                                } else if(action == 16384) {
                                    FileReaderView.this.openDocument(false, 4012, false, (Bundle)null);
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1150"));
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG853"));
                                } else if(action == 512) {
                                    FileReaderView.this.openDocument(false, 4014, false, (Bundle)null);
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1136"));
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG859"));
                                }
                            } else {
                                String successStat = "";
                                String feature = "";
                                String bundlePos = "";
                                String bannerText = "";
                                String bannerIntroducation = "";
                                String point = "";
                                // Without support, each flag picks its stat ids, banner texts and
                                // bundle position. The stats depend on whether the package is
                                // already downloaded (isUpgrade). The chosen values feed the
                                // install or download call below.
                                if(action == 1024) {
                                    FileReaderView.this.registerEventListener();
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1157"));
                                    if(!isUpgrade) {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG2057"));
                                    } else {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1160"));
                                    }

                                    bundlePos = "11260";
                                    feature = StringResUtil.getInstance().remap("BMSY1162");
                                    bannerIntroducation = MiniQbLauncher.mapLegacyCode("0527");
                                    bannerText = StringResUtil.getInstance().remap("BMSY1161");
                                    point = StringResUtil.getInstance().remap("BMSY1158");
                                    successStat = StringResUtil.getInstance().remap("BMSY1159");
                                } else if(action == 8) {
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1143"));
                                    if(!isUpgrade) {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG2075"));
                                    } else {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1146"));
                                    }

                                    bundlePos = "11259";
                                    feature = StringResUtil.getInstance().remap("BMSY1148");
                                    bannerIntroducation = MiniQbLauncher.mapLegacyCode("0525");
                                    bannerText = StringResUtil.getInstance().remap("BMSY1147");
                                    point = StringResUtil.getInstance().remap("BMSY1144");
                                    successStat = StringResUtil.getInstance().remap("BMSY1145");
                                } else if(action == 4096) {
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1164"));
                                    if(!isUpgrade) {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG2063"));
                                    } else {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1167"));
                                    }

                                    bundlePos = "11262";
                                    feature = StringResUtil.getInstance().remap("BMSY1169");
                                    bannerIntroducation = MiniQbLauncher.mapLegacyCode("0528");
                                    bannerText = StringResUtil.getInstance().remap("BMSY1168");
                                    point = StringResUtil.getInstance().remap("BMSY1165");
                                    successStat = StringResUtil.getInstance().remap("BMSY1166");
                                } else if(action == 8192) {
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1171"));
                                    if(!isUpgrade) {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG2091"));
                                    } else {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1174"));
                                    }

                                    feature = StringResUtil.getInstance().remap("BMSY1176");
                                    bannerIntroducation = MiniQbLauncher.mapLegacyCode("0529");
                                    bannerText = StringResUtil.getInstance().remap("BMSY1175");
                                    point = StringResUtil.getInstance().remap("BMSY1172");
                                    successStat = StringResUtil.getInstance().remap("BMSY1173");
                                } else if(action == 2048 && "xlsx".equalsIgnoreCase(FileReaderView.this.bottomBar.getFileExt())) {
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1129"));
                                    if(!isUpgrade) {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG2069"));
                                    } else {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1132"));
                                    }

                                    bundlePos = "11256";
                                    feature = StringResUtil.getInstance().remap("BMSY1134");
                                    bannerIntroducation = MiniQbLauncher.mapLegacyCode("0523");
                                    bannerText = StringResUtil.getInstance().remap("BMSY1133");
                                    point = StringResUtil.getInstance().remap("BMSY1130");
                                    successStat = StringResUtil.getInstance().remap("BMSY1131");
                                } else if(action == 2048 && "pptx".equalsIgnoreCase(FileReaderView.this.bottomBar.getFileExt())) {
                                    StatReporter.getInstance().reportEvent("AHNG896");
                                    if(isUpgrade) {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG897"));
                                    }

                                    bundlePos = "11264";
                                    feature = StringResUtil.getInstance().remap("AHNG898");
                                    bannerIntroducation = MiniQbLauncher.mapLegacyCode("0530");
                                    point = "";
                                    successStat = "";
                                    bannerText = successStat;
                                } else if(action == 2048 && "docx".equalsIgnoreCase(FileReaderView.this.bottomBar.getFileExt())) {
                                    StatReporter.getInstance().reportEvent("AHNG889");
                                    if(isUpgrade) {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG890"));
                                    }

                                    bundlePos = "11263";
                                    feature = StringResUtil.getInstance().remap("AHNG891");
                                    bannerIntroducation = MiniQbLauncher.mapLegacyCode("0531");
                                    point = "";
                                    successStat = "";
                                    bannerText = successStat;
                                } else if(action == 16384) {
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1150"));
                                    if(!isUpgrade) {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG2085"));
                                    } else {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1153"));
                                    }

                                    bundlePos = "11257";
                                    feature = StringResUtil.getInstance().remap("BMSY1155");
                                    bannerIntroducation = MiniQbLauncher.mapLegacyCode("0526");
                                    bannerText = StringResUtil.getInstance().remap("BMSY1154");
                                    point = StringResUtil.getInstance().remap("BMSY1151");
                                    successStat = StringResUtil.getInstance().remap("BMSY1152");
                                } else if(action == 512) {
                                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1136"));
                                    if(!isUpgrade) {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG2097"));
                                    } else {
                                        StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1139"));
                                    }

                                    bundlePos = "11255";
                                    feature = StringResUtil.getInstance().remap(StringResUtil.getInstance().remap("BMSY1141"));
                                    bannerIntroducation = MiniQbLauncher.mapLegacyCode("0524");
                                    bannerText = StringResUtil.getInstance().remap("BMSY1140");
                                    point = StringResUtil.getInstance().remap("BMSY1137");
                                    successStat = StringResUtil.getInstance().remap("BMSY1138");
                                }
                                // The install listener is registered and pendingAction set to 0
                                // before anything starts, so a completed install replays this same
                                // button through onInstallFinished.
                                StringResUtil.getInstance().registerInstallListener(FileReaderView.this.installListener);
                                FileReaderView.this.setPendingAction(0);
                                Bundle extraBundle = UpgradeView.buildBundle(MiniQbLauncher.statPositionId, "MiniQB", bannerIntroducation, bundlePos);
                                // An already-downloaded package is installed directly. Otherwise a
                                // download starts with the shared listener, which carries this
                                // action's start and success stat ids.
                                if(isUpgrade) {
                                    StringResUtil.getInstance().installDownloadFile(FileReaderView.this.context, bannerText, feature, extraBundle);
                                } else {
                                    FileReaderView.this.ensureDownloadListener();
                                    FileReaderView.this.downloadListener.startStatId = point;
                                    FileReaderView.this.downloadListener.successStatId = successStat;
                                    int result = StringResUtil.getInstance().startDownload(FileReaderView.this.context, bannerText, feature, "", FileReaderView.this.downloadListener, extraBundle);
                                    // When the download call returns -3 or 1 and no download bar
                                    // exists yet, a bar showing download progress is built to take
                                    // the bottom bar's place.
                                    if((result == -3 || result == 1) && FileReaderView.this.downloadBar == null) {
                                        // The bar draws a 2px line along its top edge in the popup
                                        // line color. Its text is centered between two equally
                                        // weighted spacers and starts at 0 percent.
                                        FileReaderView.this.downloadBar = new QBLinearLayout(FileReaderView.this.context) {
                                            Paint paint = new Paint();
                                            int lineColor = ResourceUtil.getColor("theme_reader_popup_item_line_normal");

                                            @Override
                                            protected void onDraw(Canvas canvas) {
                                                super.onDraw(canvas);
                                                this.paint.setColor(this.lineColor);
                                                this.paint.setStrokeWidth(2.0F);
                                                this.paint.setStyle(Paint.Style.STROKE);
                                                canvas.drawLine(0.0F, 0.0F, (float)this.getWidth(), 0.0F, this.paint);
                                            }
                                        };
                                        FileReaderView.this.downloadBar.setBackgroundColor(-1);
                                        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(-1, FileReaderView.this.bottomBar.getBarHeight());
                                        layoutParam.gravity = 80;
                                        FileReaderView.this.downloadBar.setLayoutParams(layoutParam);
                                        FileReaderView.this.downloadText = new EllipsizeTextView(FileReaderView.this.context);
                                        FileReaderView.this.downloadText.setTextColor(ResourceUtil.getColor("reader_titlebar_title"));
                                        FileReaderView.this.downloadText.setTextSize((float) ResourceUtil.getDimenPixelSize("common_fontsize_t2"));
                                        FileReaderView.this.downloadText.setText(ResourceUtil.formatString("reader_downloading_qqbrowser", new Object[]{Integer.valueOf(0)}));
                                        LinearLayout.LayoutParams downloadTextParams = new LinearLayout.LayoutParams(-2, -2);
                                        downloadTextParams.gravity = 17;
                                        FileReaderView.this.downloadText.setLayoutParams(downloadTextParams);
                                        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(-1, -1);
                                        spacerParams.weight = 1.0F;
                                        FileReaderView.this.downloadBar.addView(new SkinnableView(FileReaderView.this.context), spacerParams);
                                        FileReaderView.this.downloadBar.addView(FileReaderView.this.downloadText);
                                        FileReaderView.this.downloadBar.addView(new SkinnableView(FileReaderView.this.context), spacerParams);
                                        // The bottom bar is removed only while it is still a child
                                        // of rootLayout, then the download bar is added at the
                                        // bottom (gravity 80) with the same height.
                                        if(FileReaderView.this.bottomBar.getParent() == FileReaderView.this.rootLayout) {
                                            FileReaderView.this.rootLayout.removeView(FileReaderView.this.bottomBar);
                                        }

                                        FileReaderView.this.rootLayout.addView(FileReaderView.this.downloadBar);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                }
            });
            // Gravity 80 is BOTTOM. The bar's own height is used so the reader content above it is
            // not overlapped by more than the bar.
            FrameLayout.LayoutParams bottomParam = new FrameLayout.LayoutParams(-1, this.bottomBar.getBarHeight());
            bottomParam.gravity = 80;
            this.bottomBar.setLayoutParams(bottomParam);
            this.rootLayout.addView(this.bottomBar);
            // A pdf button (1024) makes the bar INVISIBLE (4), which keeps its space until command
            // 5037. Txt or epub outside the main app make it GONE (8).
            if((buttons & 1024) != 0) {
                this.bottomBar.setVisibility(4);
            }

            if((buttons == 4096 || buttons == 8192) && !DownloadManagerProxy.getInstance().isMainApp()) {
                this.bottomBar.setVisibility(8);
            }
        }

    }

    /**
     * Only one listener is ever created per dialog. close() clears its stat ids and unregisters
     * it.
     */
    private void ensureDownloadListener() {
        if(this.downloadListener == null) {
            this.downloadListener = new ReaderDownloadBarListener(this);
        }

    }

    // 距上次展示超过一天，或已安装且尚未展示过时，显示升级提示
    private boolean shouldShowUpgradeBanner() {
        long lastTime = MidPageSettings.getUpdateLastTimeUpdateqbPopupShowed(this.context);
        // Example: last shown 25 hours ago gives 90,000,000 ms, which is more than 86,400,000, so
        // true. A stored value of 0 also passes the day check.
        return System.currentTimeMillis() - lastTime > 86400000L
                || StringResUtil.getInstance().isDownloaded() && !MidPageSettings.getUpdateQbPopupShowFileReaderStatus(this.context);
    }

    View.OnClickListener createMenuClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before dispatching, so any panel or dialog a handler
                // opens is not covered by it.
                FileReaderView.this.menuPopup.dismiss();
                switch(view.getId()) {
                    case 131072:
                        FileReaderView.this.openWithExternalApp();
                        break;
                    case 262144:
                        FileReaderView.this.exitFullscreen();
                        break;
                    case 524288:
                        FileReaderView.this.showFeedbackPanel();
                        break;
                    case 983040:
                        FileReaderView.this.showUpgradeDialog();
                        break;
                    case 1048576:
                        FileReaderView.this.showSettingsPanel();
                        break;
                    case 2097152:
                        StringResUtil.getInstance().startUpgrade();
                        break;
                    // Both items are routed through onCommand 5049. Only action_type 1 leads to
                    // anything, the xlsx edit upgrade.
                    case 4194304: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action_type", 0);
                        FileReaderView.this.onCommand(Integer.valueOf(5049), bundle, null);
                        break;
                    }
                    case 8388608: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action_type", 1);
                        FileReaderView.this.onCommand(Integer.valueOf(5049), bundle, null);
                        break;
                    }
                    case 16777216:
                        FileReaderView.this.shareFile();
                        break;
                    default:
                        // Any other id is a caller-supplied menu item. An intent with the item id,
                        // the original file path and thirdCtx goes to callbackComponent; when that
                        // is null the intent is resolved by action alone. Failures are swallowed.
                        try {
                            Intent intent = new Intent("ReaderSdkMenuClicked");
                            intent.setComponent(FileReaderView.this.callbackComponent);
                            intent.putExtra("menuId", view.getId());
                            intent.putExtra("filePath", FileReaderView.extractFilePath(FileReaderView.this.launchPath));
                            if(FileReaderView.this.thirdCtx != null) {
                                intent.putExtra("thirdCtx", FileReaderView.this.thirdCtx.toString());
                            }
                            FileReaderView.this.context.startActivity(intent);
                        } catch (Exception ignored) {
                        }
                        break;
                }
            }
        };
    }

    /**
     * Returns the non-empty "token" from JSON input. Unlike extractFilePath, input that is not
     * JSON gives null rather than the input itself. dismiss turns null into "".
     */
    public String extractToken(String jsonstring) {
        String ret = null;
        if(!TextUtils.isEmpty(jsonstring)) {
            JSONObject dataobj = null;

            try {
                dataobj = new JSONObject(jsonstring);
            } catch (Exception e) {
                return ret;
            }

            if(dataobj != null && !dataobj.isNull("token")) {
                String token = dataobj.optString("token");
                if(!TextUtils.isEmpty(token)) {
                    ret = token;
                }
            }
        }

        return ret;
    }

    public void setPendingAction(int actionId) {
        this.pendingAction = actionId;
    }

    /**
     * The action id is recorded first, then the update dialog opens with installListener, so a
     * completed install replays that action. The StatIds fields are passed in the order secondary,
     * tertiary, primary.
     */
    public void startDownload(Context ctx, String dialogTitle, String dialogSubTitle, String bundlePos, Drawable icon, boolean installAfterDownload, int actionId, StatIds ids, Bundle extraBundle) {
        this.setPendingAction(actionId);
        DownloadManager.getInstance().showUpdateDialog(this.getContext(), dialogTitle, dialogSubTitle, bundlePos, icon, true, false, ids.secondaryStatId, ids.tertiaryStatId, ids.primaryStatId, extraBundle, null, this.installListener, installAfterDownload, SilentInstaller.create());
    }

    /**
     * 设置添加根背景图
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        // Inserts an id-100 view at index 0 beneath the content page. Flipping back onto it
        // triggers close in onFlipFinished. A null bitmap gives a transparent view. This must run
        // after initViews has created contentView; any failure is swallowed.
        try {
            View tempContentView = new View(this.context);
            tempContentView.setId(100);
            if(bitmap != null) {
                this.backgroundBitmap = bitmap;
                BitmapDrawable bgDrawable = new BitmapDrawable(this.backgroundBitmap);
                tempContentView.setBackgroundDrawable(bgDrawable);
            } else {
                tempContentView.setBackgroundColor(0);
            }

            this.contentView.addView(tempContentView, 0);
        } catch (Exception ignored) {
        }

    }

    /**
     * 处理阅读器发来的命令
     */
    @Override
    public void onCommand(Integer preferenceId, Object data, Object callBackOfArgument) {
        Bundle bundle;
        String featureIdStr;
        switch(preferenceId.intValue()) {
            // Queries the reader with command 58 and a result bundle, and stores whether it
            // supports scrolling search. The process-wide hint flag is set only when online, tips
            // are enabled, the reader app is missing and the setting allows it.
            case 12: {
                Bundle query = new Bundle();
                query.putBoolean("extra_scroll_query_support", true);
                Bundle result = new Bundle();
                this.readerView.doCommand(Integer.valueOf(58), query, result);
                this.hasSearchSupport = result.getBoolean("extra_supported", false);
                boolean hintAllowed = MidPageSettings.isSdkHintAllowed(this.context);
                boolean hintEnabled = false;
                try {
                    hintEnabled = MiniQbConfig.getInstance(this.context).isInstallQbTipsEnabled();
                } catch (Exception ignored) {
                }

                if(Apn.isConnected() && !sdkHintShown && hintEnabled && !InstalledAppChecker.getInstance().isReaderAppInstalled() && hintAllowed) {
                    sdkHintShown = true;
                }
                break;
            }
            case 19:
                if(data instanceof Bundle) {
                    ((Bundle)data).getBoolean("more_menu");
                }
                break;
            case 5000:
                // The animation state is written into the caller's bundle. If the caller passed no
                // bundle, it goes into a throwaway one and the caller sees nothing.
                if(callBackOfArgument instanceof Bundle) {
                    bundle = (Bundle)callBackOfArgument;
                } else {
                    bundle = new Bundle();
                }

                bundle.putBoolean("is_bar_animating", this.barAnimating);
                break;
            case 5001:
                if(this.canToggleBar()) {
                    this.setBarsHidden(true, true);
                }
                break;
            case 5002:
                if(this.canToggleBar()) {
                    this.setBarsHidden(false, true);
                }
                break;
            // data must be a Bundle or null. The cast happens before openDocument is called, so
            // any other type throws out of onCommand.
            case 5008:
                this.openDocument(false, 4011, false, (Bundle)data);
                break;
            case 5009:
                bundle = new Bundle();
                bundle.putInt(this.featureIdKey, 4012);
                featureIdStr = (String)data;
                break;
            case 5010:
                bundle = new Bundle();
                bundle.putInt(this.featureIdKey, 4013);
                featureIdStr = (String)data;
                break;
            case 5012:
                // data must be an Integer. Only 0 reopens the file, using the bundle kept from
                // createReaderView.
                if(((Integer)data).intValue() == 0) {
                    this.readerView.openFile(this.extraBundle, this.getToolbarView());
                }
                break;
            case 5030:
                // Which reader app name the container reports decides whether barHidden starts
                // true or false. The upgrade banner is then scheduled when shouldShowUpgradeBanner
                // allows.
                if(ReaderContainer.appName.equals("MTTReader")) {
                    this.setFullscreenPending(true);
                } else if(ReaderContainer.appName.equals("PDFReader")) {
                    this.setFullscreenPending(false);
                }

                if(this.shouldShowUpgradeBanner()) {
                    this.scheduleUpgradeBanner();
                }
                break;
            case 5037:
                boolean bflag = false;
                if(data instanceof Bundle) {
                    bundle = (Bundle)data;
                    bflag = bundle.getBoolean("bflag");
                }

                // Anything other than a Bundle with bflag true counts as 0. That also changes
                // computeFeatureFlags for pdf from 1024 to 16384, so later rebuilds of the buttons
                // use 16384.
                this.bflagState = bflag?1:0;
                if(this.bflagState == 0 && this.bottomBar != null) {
                    // bflag=false swaps the PDF button from 1024 to 16384 and shows the bar. This
                    // branch runs only when the bottom bar exists.
                    this.bottomBar.removeButtons(1024);
                    this.bottomBar.addButtons(16384);
                    this.bottomBar.refresh();
                    this.bottomBar.setVisibility(View.VISIBLE);
                } else if(this.bottomBar != null && (this.computeFeatureFlags() & 1024) != 0) {
                    // For a pdf with bflag true, the bar is shown on the main looper and button
                    // 1024 is enabled only while bflagState is 1. One of three stats is reported,
                    // chosen by version support and download state.
                    StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1156"));
                    final boolean isSupportQBVersion = MiniQbLauncher.isQbVersionSupported();
                    final boolean isInstalled = StringResUtil.getInstance().isDownloaded();
                    this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FileReaderView.this.bottomBar.setVisibility(View.VISIBLE);
                            FileReaderView.this.bottomBar.setButtonEnabled(1024, FileReaderView.this.bflagState == 1);
                            if(isSupportQBVersion) {
                                StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG2055"));
                            } else if(isInstalled) {
                                StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG2056"));
                            } else {
                                StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("AHNG2054"));
                            }
                        }
                    });
                }
                break;
            case 5042:
                int curIdx = ((Bundle)data).getInt("curIdx");
                boolean searchFinished = ((Bundle)data).getBoolean("isSearchFinished");
                int total = ((Bundle)data).getInt("total");
                // Search progress is forwarded only once the search has finished. Command 6000
                // below forwards intermediate results with finished=false.
                if(searchFinished && this.findListener != null) {
                    this.findListener.setMatchResult(curIdx, total, searchFinished);
                }
                break;
            case 5045:
                // Commands 5045 and 5047 both report the fixed title bar height, under two
                // different keys.
                if(callBackOfArgument instanceof Bundle) {
                    ((Bundle)callBackOfArgument).putInt("TitleHeight", this.titleBarHeight);
                }
                break;
            case 5046:
                // The offset is applied to both bars and cached in titleHeightCache, which
                // resetReader later sets back to the full height.
                if(data instanceof Integer) {
                    if(this.titleBar != null) {
                        this.titleBar.setOffset(((Integer)data).intValue());
                    }

                    if(this.bottomBar != null) {
                        this.bottomBar.setOffset(((Integer)data).intValue());
                    }

                    this.titleHeightCache = ((Integer)data).intValue();
                }
                break;
            case 5047:
                if(callBackOfArgument instanceof Bundle) {
                    ((Bundle)callBackOfArgument).putInt("VisbleTitleHeigh", this.titleBarHeight);
                }
                break;
            case 5049:
                if(data instanceof Bundle) {
                    // The action runs in a later message on the current looper. Only action_type 1
                    // does anything; -1 and 0 are ignored.
                    final int actionType = ((Bundle)data).getInt("action_type", -1);
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(actionType == 1) {
                                FileReaderView.this.showXlsEditUpgrade("AHNG92", MiniQbLauncher.mapLegacyCode("0522"));
                            }
                        }
                    });
                }
                break;
            case 5050:
                // The bottom bar's hidden state and the banner's shown state are both the inverse
                // of the Boolean. Example: true gives setHidden(false, true) and setShown(false).
                if(data instanceof Boolean) {
                    boolean hide = ((Boolean)data).booleanValue();
                    if(this.bottomBar != null) {
                        this.bottomBar.setHidden(!hide, true);
                    }

                    if(this.toolbarView != null) {
                        this.toolbarView.setShown(!hide);
                    }
                }
                break;
            case 5060:
                if(callBackOfArgument != null && callBackOfArgument instanceof Bundle) {
                    ((Bundle)callBackOfArgument).putBoolean("encrypt_support", true);
                }
                break;
            case 5061:
                this.showPasswordDialog();
                break;
            case 5063:
                // A Bundle without "validpass" counts as invalid and shows the retry error. The
                // error's retry button reopens the password dialog.
                if(data instanceof Bundle) {
                    boolean validPass = ((Bundle)data).getBoolean("validpass", false);
                    if(!validPass) {
                        this.showEncryptError(ResourceUtil.getString("reader_encrpyted_error_txt"), ResourceUtil.getString("reader_encrpyted_failed_retry"));
                    }
                }
                break;
            case 6000:
                if(data instanceof Bundle) {
                    bundle = (Bundle)data;
                    int findIdx = bundle.getInt("find_curIdx");
                    int findTotal = bundle.getInt("find_total");
                    if(this.findListener != null) {
                        this.findListener.setMatchResult(findIdx, findTotal, false);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Entering fullscreen hides the bars and clears the bottom buttons. Leaving it shows the bars
     * and rebuilds the buttons from computeFeatureFlags, which reflects any bflagState change made
     * in the meantime.
     */
    void setFullscreenMode(boolean mode) {
        this.fullscreen = mode;
        if(this.fullscreen) {
            this.setBarsHidden(true, true);
            if(this.bottomBar != null) {
                this.bottomBar.clearButtons();
                this.bottomBar.refresh();
            }
        } else {
            this.setBarsHidden(false, true);
            if(this.bottomBar != null) {
                this.bottomBar.addButtons(this.computeFeatureFlags());
                this.bottomBar.refresh();
            }
        }

    }

    public void openDocument(boolean isXls, int featureId, boolean close, Bundle param) {
        try {
            // ChannelID is the app's process name and PosID the launcher position id.
            // EditMode=true is added only for the edit path.
            HashMap<String, String> sdkParams = new HashMap<>();
            sdkParams.put("ChannelID", this.context.getApplicationContext().getApplicationInfo().processName);
            sdkParams.put("PosID", Integer.toString(MiniQbLauncher.statPositionId));
            if(isXls) {
                sdkParams.put("EditMode", "true");
            }

            String path = extractFilePath(this.filePath);
            String fileExt = getFileExtension(this.filePath);
            // The bundle is built from launchParams, the raw extras, not from extraParams. If it
            // is null, the feature id and outline data are dropped; featureId -1 is never stored.
            Bundle readerBundle = buildReaderBundle(this.context, this.launchParams);
            if(readerBundle != null && featureId != -1) {
                readerBundle.putInt(this.featureIdKey, featureId);
            }

            if(param != null && readerBundle != null) {
                readerBundle.putParcelableArrayList("outlinedata", param.getParcelableArrayList("outlinedata"));
            }

            openInReaderSdk(this.context, path, 0, fileExt, sdkParams, readerBundle);
            // With close=true the dialog closes even if openInReaderSdk returned false because no
            // activity started.
            if(close) {
                this.close();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * The bars are restored in animated form, the reader is told through command 5035, and then
     * the bars are shown again without animation.
     */
    void exitFullscreen() {
        setFullscreenMode(false);
        readerView.doCommand(Integer.valueOf(5035), null, null);
        setBarsHidden(false, false);
    }

    void showEncryptError(String txt, String desp) {
        // Only one button, id 1, is added. The click handler reopens the password dialog for id
        // 100 and simply dismisses for id 101.
        DialogBuilder builder = new DialogBuilder();
        builder.addButton(desp, 1);
        final QBAlertDialog dialog = builder.create(this.getContext());
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == 100) {
                    dialog.dismiss();
                    FileReaderView.this.showPasswordDialog();
                } else if(v.getId() == 101) {
                    dialog.dismiss();
                }

            }
        });
        dialog.setMessage(txt, true);
        dialog.show();
    }

    void setFullscreenPending(boolean mode) {
        // Only true marks the bar as user-toggled; false never clears it. Button 1024 is enabled
        // only when mode is false and bflagState is 1. For example, mode false with bflagState -1
        // leaves it disabled.
        if(mode) {
            userToggledBar = true;
        }

        barHidden = mode;
        if(bottomBar != null) {
            bottomBar.setButtonEnabled(1024, !(mode || bflagState != 1));
        }
    }

    public void closeNoteView() {
        // The note view is removed but the field is kept. dismiss and resetReader are what clear
        // noteView.
        if(this.noteView != null) {
            this.contentView.updateFlipState(false);
            this.contentView.removeView(this.noteView);
        }
    }

    public void showPluginPanel() {
        StatReporter.getInstance().reportEvent("AHNG82");
        // The panel is created once with id 103 and reused. Each call reloads the feedback page,
        // adds the panel on top and flips forward to it.
        if(this.pluginPanel == null) {
            this.pluginPanel = new FeedbackWebPanel(this.context, this);
            this.pluginPanel.setId(103);
        }

        this.pluginPanel.loadFeedbackPage();
        this.contentView.addView(this.pluginPanel);
        this.contentView.startNext(false);
    }

    @Override
    public void dismiss() {
        // The Dialog is dismissed first, then every child is released. The fields are cleared, an
        // exit broadcast with the token is sent when the own package equals the checked name, and
        // context is cleared last. Code that runs afterwards finds context null, which
        // showPasswordDialog checks for.
        super.dismiss();
        Logger.log("FileReaderView", "FileReaderView::dismiss");
        // The event manager is unregistered only when a reader view exists. That is the same
        // condition under which registerEventListener can have been reached through a reader
        // command.
        if(this.readerView != null) {
            this.readerView.release();
            ReaderEventManager.getInstance().unregister(this.context.getApplicationContext());
        }
        if(this.musicPlayer != null) {
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
        if(this.titleBar != null) {
            this.titleBar.reset();
        }
        if(this.bottomBar != null) {
            this.bottomBar.release();
        }
        if(this.menuPopup != null) {
            this.menuPopup.release();
        }
        if(this.pluginPanel != null) {
            this.pluginPanel.destroy();
        }
        if(this.noteView != null) {
            this.noteView.applyMaxAlpha();
        }
        if(this.contentView != null) {
            this.contentView.release();
        }

        Context ctx = this.getContext();
        this.setPendingAction(-1);
        this.pluginPanel = null;
        this.noteView = null;
        this.contentView = null;
        this.toolbarView = null;
        try {
            if(ctx != null) {
                String packageName = null;
                if(ctx != null) {
                    packageName = ctx.getPackageName();
                }

                if(!TextUtils.isEmpty(packageName) && packageName.equals("com.tencent.mm")) {
                    Intent broadIntent = new Intent(this.callbackAction);
                    broadIntent.setPackage(packageName);
                    if(ctx != null) {
                        String token = this.extractToken(this.launchPath);
                        if(TextUtils.isEmpty(token)) {
                            token = "";
                        }

                        broadIntent.putExtra(this.exitDataKey, token);
                        Logger.log("FileReaderView", "showFileReaderView: sendbroadcast");
                    }

                    // The broadcast stays inside the own package and requires the receiver to hold
                    // messagePermission. It carries the token from launchPath, or "" when there is
                    // none.
                    ctx.sendBroadcast(broadIntent, this.messagePermission);
                }
            }
        } catch (Exception ignored) {
        }

        this.context = null;
    }

    public void closePluginPanel() {
        // Unlike closeNoteView, this also destroys the panel and clears the field, so the next
        // showPluginPanel builds a fresh one.
        if(this.pluginPanel != null) {
            this.contentView.updateFlipState(false);
            this.contentView.removeView(this.pluginPanel);
            this.pluginPanel.destroy();
            this.pluginPanel = null;
        }

    }

    boolean isDocOrSheet(String fileExt) {
        // For docx and pptx the result is whether MiniQbLauncher reports an upgrade as needed;
        // otherwise it is true only for xlsx. For example, "xls" gives false and goes to the 512
        // branch in computeFeatureFlags.
        return fileExt.equalsIgnoreCase("docx") || fileExt.equalsIgnoreCase("pptx")?MiniQbLauncher.isQbUpgradeNeeded():fileExt.equalsIgnoreCase("xlsx");
    }

    public void closePanel() {
        if(this.panelView != null) {
            // Only the id-104 recent-files panel gets an onClose call. The id-106 feedback panel
            // is simply removed.
            if(this.panelView.getId() == 104) {
                ((RecentFilesPanel)this.panelView).onClose();
            }

            this.contentView.updateFlipState(false);
            this.contentView.removeView(this.panelView);
            this.panelView = null;
        }

    }

    public void showUnsupportedBanner() {
        int showWifi = 0;
        boolean autoDownload = false;
        // Nothing is shown when the upgrade bundle cannot be built.
        Bundle upgradeBundle = UpgradeView.buildBundle(MiniQbLauncher.statPositionId, "MiniQB", MiniQbLauncher.mapLegacyCode("0508"));
        if(upgradeBundle != null) {
            String fileExt = getFileExtension(this.filePath);
            StatReporter.getInstance().reportEvent("AHNG71_" + fileExt);
            StatReporter.getInstance().reportEvent("AHNG72");
            // The tip names the upper-cased extension, or uses a generic word when there is none.
            // The second line depends on whether this runs in the main app.
            String unsupportedTip = "暂不支持" + (TextUtils.isEmpty(fileExt)?"此":fileExt.toUpperCase()) + "格式，";
            String[] titles = new String[]{unsupportedTip, "升级腾讯文件，立即查看。"};
            if(DownloadManagerProxy.getInstance().isMainApp()) {
                titles[0] = unsupportedTip;
                titles[1] = "升级QQ浏览器，立即查看。";
            }

            Drawable bannerIcon = ResourceUtil.getDrawable("filereader_unsupport_downloadqb_banner");
            UpgradeView upgradeView = new UpgradeView(this.context);
            upgradeView.setStatEvents("BMSY1116", "BMSY1117");
            upgradeView.setup("升级文件服务", null, titles, bannerIcon, ViewUtils.dpToPx(32.0F), ViewUtils.dpToPx(16.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(28.0F), ViewUtils.dpToPx(76.0F), -1, ViewUtils.dpToPx(264.0F), showWifi != 0, autoDownload, null, null);
            upgradeView.setBusinessInfo(this.installListener);
            // pendingAction 0 means that after install the current feature flag is replayed. For
            // an extension with no flag, such as "xyz", the default branch launches with feature
            // -1 and closes.
            this.setPendingAction(0);
            upgradeView.bindAction(upgradeBundle, "AHNG73", "AHNG74", "AHNG84", null, "AHNG1012");
            upgradeView.registerDownloadTask();
            upgradeView.showUpgradeReady();
            this.rootLayout.addView(upgradeView);
        }

    }

    public void reloadFile(String filePath) {
        // Does nothing for the same path. filePath has to be non-null here or equals throws.
        if(!this.filePath.equals(filePath)) {
            // The old views are torn down before filePath changes. initBottomBar and
            // createReaderView then run with the new path, so the buttons match the new extension.
            // launchPath keeps the original file.
            this.resetReader();
            this.filePath = filePath;
            String fileTitle = getFileName(this.filePath);
            if(TextUtils.isEmpty(fileTitle)) {
                fileTitle = "文件";
            }

            this.titleBar.setTitle(fileTitle);
            this.initBottomBar();
            this.createReaderView(this.context, filePath);
            this.setBarsHidden(false, false);
        }

    }

    public void showUpgradeDialog() {
        Bundle upgradeBundle = UpgradeView.buildBundle(MiniQbLauncher.statPositionId, "MiniQB", MiniQbLauncher.mapLegacyCode("0521"), "11258");
        if(upgradeBundle != null) {
            StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1115"));
            String subTitle;
            if(DownloadManagerProxy.getInstance().isMainApp()) {
                subTitle = "升级QQ浏览器， 享受更多文件特权";
            } else {
                subTitle = "升级腾讯文件， 享受更多文件特权";
            }

            String[] bodyContents = new String[]{"46种文档格式全支持，压缩包轻松查看", "XLSX可编辑，快速修改", "查看全部手机文件，便捷分类"};
            String[] shortContents = new String[]{"46种文档格式全支持，压缩包轻松查看", "查看全部手机文件，便捷分类"};
            // The shorter list, without the editing line, is used when file-reader editing is
            // disabled in config.
            String[] bodyContent = !MiniQbConfig.getInstance(this.context).isFileReaderEditEnabled() ? shortContents : bodyContents;

            Drawable bannerDrawable = ResourceUtil.getDrawable("filereader_downloadqb_banner");
            UpgradeView upgradeView = new UpgradeView(this.context);
            upgradeView.setStatEvents("BMSY1116", "BMSY1117");
            upgradeView.setup("升级文件服务", subTitle, bodyContent, bannerDrawable, ViewUtils.dpToPx(32.0F), ViewUtils.dpToPx(28.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(32.0F), ViewUtils.dpToPx(76.0F), -1, ViewUtils.dpToPx(264.0F), false, true, null, null);
            upgradeView.setBusinessInfo(this.installListener);
            // As in showUnsupportedBanner, a completed install replays the current feature flag
            // through installListener.
            this.setPendingAction(0);
            upgradeView.bindAction(upgradeBundle, StringResUtil.getInstance().remap("BMSY1119"), StringResUtil.getInstance().remap("BMSY1120"), StringResUtil.getInstance().remap("AHNG86"), null, "AHNG1015");
            upgradeView.showDialog();
            StatReporter.getInstance().reportEvent(StringResUtil.getInstance().remap("BMSY1114"));
        }

    }

    public BusinessInfo getInstallListener() {
        return this.installListener;
    }

    public void showSettingsPanel() {
        StatReporter.getInstance().reportEvent("AHNG76");
        // A new id-104 panel is built on each call. onBackPressed has no branch for 104, so back
        // reaches it through the final panelView check.
        RecentFilesPanel layout = new RecentFilesPanel(this.context, this);
        layout.setId(104);
        this.panelView = layout;
        this.contentView.addView(this.panelView);
        this.contentView.startNext(false);
    }

    public void showFeedbackPanel() {
        StatReporter.getInstance().reportEvent("AHNG81");
        FeedbackPanel layout = new FeedbackPanel(this.context, this);
        layout.setId(106);
        this.panelView = layout;
        this.contentView.addView(this.panelView);
        this.contentView.startNext(false);
    }

    public void hideTopBar() {
        // Runs its flip step only once per instance, since closing is set here and nothing in the
        // shown code resets it.
        if(!this.closing) {
            this.closing = true;
            this.contentView.updateFlipState(false);
        }
    }

    public void close() {
        Logger.log("FileReaderView", "FileReaderView::close");
        // The stat ids are cleared first, so any callback still in flight reports nothing. Then
        // the download and install listeners are unregistered before the dialog is dismissed.
        if(this.downloadListener != null) {
            this.downloadListener.startStatId = "";
            this.downloadListener.successStatId = "";
            StringResUtil.getInstance().unregisterDownloadListener(this.downloadListener);
        }

        if(this.installListener != null) {
            StringResUtil.getInstance().unregisterInstallListener(this.installListener);
        }

        this.dismiss();
        // 3072 is FLAG_FULLSCREEN (1024) plus FLAG_FORCE_NOT_FULLSCREEN (2048), both cleared after
        // dismissal.
        this.getWindow().clearFlags(3072);
    }

    /**
     * 根据文件扩展名计算底部栏按钮
     */
    int computeFeatureFlags() {
        // Returns a single flag chosen by extension and config, or 0. Examples: "pptx" with the
        // edit check failing and the ppt button enabled gives 8. "doc" gives 512. "pdf" gives
        // 1024, or 16384 once bflagState is 0. "txt" needs its config switch, "epub" gives 8192,
        // and text formats give 0. It also records the extension on the bottom bar as a side
        // effect.
        String extension = getFileExtension(this.filePath);
        int flags = 0;
        if(this.bottomBar != null) {
            this.bottomBar.setFileExt(extension);
        }
        if(this.isDocOrSheet(extension) && MiniQbConfig.getInstance().isEditButtonEnabled()) {
            flags = 2048;
        } else if((extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) && MiniQbConfig.getInstance().isPptFullscreenButtonEnabled()) {
            flags = 8;
        } else if(!extension.equalsIgnoreCase("doc") && !extension.equalsIgnoreCase("docx")) {
            if(!extension.equalsIgnoreCase("xls")) {
                if(extension.equalsIgnoreCase("pdf") && MiniQbConfig.getInstance().isPdfCatalogueButtonEnabled()) {
                    flags = this.bflagState == 0?16384:1024;
                } else if(extension.equalsIgnoreCase("txt") && MiniQbConfig.getInstance().isTxtAdaptButtonEnabled()) {
                    flags = 4096;
                } else if(extension.equalsIgnoreCase("epub")) {
                    flags = 8192;
                } else if(isTextExtension(extension)) {
                    ;
                }
            }
        } else {
            flags = 512;
        }

        return flags;
    }

    public void registerEventListener() {
        // Each event is forwarded to the reader as command 307 on the main looper, with the event
        // bundle as data. The listener is registered with the application context, and dismiss
        // unregisters it.
        this.readerCallback = new ReaderEventManager.EventListener() {
            @Override
            public void onEvent(int id, final Bundle data) {
                FileReaderView.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FileReaderView.this.readerView.doCommand(Integer.valueOf(307), data, (Object)null);
                    }
                });
            }
        };

        if(this.readerCallback != null) {
            ReaderEventManager.getInstance().addListener(this.readerCallback);
            ReaderEventManager.getInstance().register(this.context.getApplicationContext());
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: leave fullscreen, close the find dialog, close note
        // (102), plugin (103, which first tries its own back navigation) and feedback (106) pages,
        // flip away from the main page (101), and finally close any other panel. A missing top
        // view does nothing.
        if(this.contentView != null) {
            if(this.contentView.getTopView() == null) {
                return;
            }

            if(this.fullscreen) {
                this.exitFullscreen();
            } else if(FindInPageDialog.getCurrent() != null && FindInPageDialog.getCurrent().isShowing()) {
                FindInPageDialog.getCurrent().dismiss();
            } else if(this.contentView.getTopView().getId() == 102) {
                this.closeNoteView();
            } else if(this.contentView.getTopView().getId() == 103) {
                if(!this.pluginPanel.goBack()) {
                    this.closePluginPanel();
                }
            } else if(this.contentView.getTopView().getId() == 106) {
                this.closePanel();
            } else if(this.contentView.getTopView().getId() == 101) {
                this.hideTopBar();
            } else if(this.panelView != null) {
                this.closePanel();
            }
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }

    public int getTitleHeight() {
        return this.titleBarHeight;
    }

    public void openRecentFiles() {
        try {
            // The intent opens the file-system page in the target package and carries the stored
            // recent paths and times ("" when unset). The dialog closes only after startActivity
            // succeeds; on failure it stays open.
            Intent intent = new Intent("android.intent.action.VIEW");
            if(DownloadManagerProxy.getInstance().isMainApp()) {
                intent.setPackage("com.tencent.mtt");
            } else {
                intent.setPackage("com.tencent.FileManager");
            }

            Uri uri = Uri.parse("mttbrowser://url=qb://filesystem");
            intent.setData(uri);
            intent.setFlags(268435456);
            String resentPaths = ReaderSettings.getInstance().getStringOrDefault("ReadRecord_PATHS", "");
            String resentTimes = ReaderSettings.getInstance().getStringOrDefault("ReadRecord_TIMES", "");
            intent.putExtra("resent_doc_list_paths", resentPaths);
            intent.putExtra("resent_doc_list_times", resentTimes);
            this.getContext().startActivity(intent);
            this.close();
        } catch (Exception ignored) {
        }

    }

    void resetReader() {
        // Panel references are cleared without removing those views from contentView. Only the
        // bottom bar, the reader view and the music player view are removed from rootLayout.
        this.pluginPanel = null;
        this.noteView = null;
        this.toolbarView = null;
        if(this.bottomBar != null) {
            this.rootLayout.removeView(this.bottomBar);
            this.bottomBar = null;
        }

        if(this.readerView != null) {
            this.readerView.release();
            this.rootLayout.removeView(this.readerView);
        }

        if(this.musicPlayer != null) {
            this.musicPlayer.release();
            this.rootLayout.removeView(this.musicPlayer.getContainerView());
            this.musicPlayer = null;
        }

        // The bar and search state go back to the constructor values, except titleHeightCache,
        // which becomes titleBarHeight. pendingAction and closing are left as they are.
        this.readerView = null;
        this.titleHeightCache = this.titleBarHeight;
        this.hasSearchSupport = false;
        this.panelView = null;
        this.noteView = null;
        this.pluginPanel = null;
        this.visibleFlag = true;
        this.barHidden = false;
        this.userToggledBar = false;
        this.bflagState = -1;
        this.fullscreen = false;
    }

    /**
     * 阅读器上下文
     */
    public Context getReaderContext() {
        return context;
    }

    @Override
    public void show() {
        Logger.log("FileReaderView", "FileReaderView::show");
        super.show();
    }

    /**
     * These fields are initialized together with the other field initializers, before the
     * constructor body runs, even though they appear after the methods.
     */
    Bundle extraBundle = null;
    ReaderEventManager.EventListener readerCallback = null;
    PdfPasswordDialog.PasswordDialogCallback passwordCallback = null;
    PdfPasswordDialog passwordDialog = null;

    protected void showPasswordDialog() {

        // A new callback is built on every call, but an existing dialog keeps the callback it was
        // created with.
        passwordCallback = new PdfPasswordDialog.PasswordDialogCallback() {
            @Override
            public void onConfirm() {
                if(FileReaderView.this.passwordDialog != null) {
                    // An empty password does nothing and keeps the dialog reference. A non-empty
                    // one goes to the reader as command 5062; the reference is then cleared, and
                    // an explicit validpass=false shows the retry error.
                    String password = FileReaderView.this.passwordDialog.refreshTitle();
                    if(password != null && !TextUtils.isEmpty(password)) {
                        Bundle data = new Bundle();
                        data.putString("pwd", password);
                        Bundle result = new Bundle();
                        FileReaderView.this.readerView.doCommand(Integer.valueOf(5062), data, result);
                        FileReaderView.this.passwordDialog = null;
                        if(result.containsKey("validpass") && !result.getBoolean("validpass", false)) {
                            FileReaderView.this.showEncryptError(ResourceUtil.getString("reader_encrpyted_error_txt"), ResourceUtil.getString("reader_encrpyted_failed_retry"));
                        }
                    }
                }

            }

            @Override
            public void onCancel() {
                // Cancelling the password prompt dismisses the whole reader dialog, not just the
                // prompt.
                if(FileReaderView.this.passwordDialog != null) {
                    FileReaderView.this.dismiss();
                    FileReaderView.this.passwordDialog = null;
                }

            }
        };
        // No dialog is created after dismiss has cleared context.
        if(this.context != null) {
            if(this.passwordDialog == null) {
                this.passwordDialog = new PdfPasswordDialog(this.context, this.passwordCallback);
            }

            this.passwordDialog.show();
        }

    }

    /**
     * Of the callbacks, only start and success do anything: each reports its stat id when it is
     * non-empty. The download-bar action sets both ids before each download, and close() clears
     * them.
     */
    class QBDownloadListenerImp implements BusinessTask {
        String startStatId = "";
        String successStatId = "";

        public void onDownloadFailed(boolean silent, Bundle param) {
        }

        public void onDownloadPause(boolean silent, int reason) {
        }

        public void onDownloadProgress(boolean silent, int percent) {
        }

        public void onDownloadResume(boolean silent, int reason) {
        }

        public void onDownloadStart(boolean silent) {
            if(!TextUtils.isEmpty(this.startStatId)) {
                StatReporter.getInstance().reportEvent(this.startStatId);
            }

        }

        public void onDownloadSucess(boolean silent, String path, Bundle param) {
            if(!TextUtils.isEmpty(this.successStatId)) {
                StatReporter.getInstance().reportEvent(this.successStatId);
            }

        }
    }

    /**
     * The constructor takes (primary, secondary, tertiary). startDownload passes them to
     * showUpdateDialog as secondary, tertiary, primary, so the argument order matters when adding
     * new stat triples.
     */
    public static class StatIds {
        public String primaryStatId;
        public String tertiaryStatId;
        public String secondaryStatId;

        public StatIds(String primaryStatId, String secondaryStatId, String tertiaryStatId) {
            this.primaryStatId = primaryStatId;
            this.tertiaryStatId = tertiaryStatId;
            this.secondaryStatId = secondaryStatId;
        }
    }
}
