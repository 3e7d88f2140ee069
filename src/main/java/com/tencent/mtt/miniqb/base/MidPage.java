package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.scheme.ShortcutHelper;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.launch.EventManager;
import com.tencent.mtt.miniqb.launch.ParamStore;
import com.tencent.mtt.miniqb.logging.Logger;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import dalvik.system.DexClassLoader;

import java.util.Map;

/**
 * Static entry point. Every open, close and download call goes to the MiniQbLauncher singleton;
 * the MidPage instance itself holds no state and is created by getInstance or init.
 */
public class MidPage {
    private static MidPage instance = null;

    /**
     * Checks whether the file can be opened.
     * @param context
     * @param info
     */
    public static boolean canOpenFile(Context context, String info) {
        return MiniQbLauncher.getInstance().canOpenFile(context, info);
    }

    /**
     * Close FileReader
     */
    public static void closeFileReader() {
        MiniQbLauncher.getInstance().closeFileReaderView();
    }

    /**
     * Close MiniQB
     */
    public static void closeMiniQB() {
        MiniQbLauncher.getInstance().closeMidPageDefault();
    }

    /**
     * Close MiniQB with a reason
     * @param reason reason for closing MiniQB
     */
    public static void closeMiniQB(String reason) {
        MiniQbLauncher.getInstance().closeWithReason(reason);
    }

    /**
     * Create ShortCut
     * @param context
     * @param title
     * @param url
     * @param icon
     */
    public static void createMiniQBShortCut(Context context, String title, String url, Bitmap icon) {
        // Calling toString on title means a null title throws NullPointerException before a
        // shortcut is created. The helper takes url before title, the reverse of this method's
        // parameter order.
        ShortcutHelper.createShortcut(context, url, title.toString(), icon);
    }

    /**
     * Get MidPage instance
     */
    public static synchronized MidPage getInstance() {
        if (instance == null) {
            instance = new MidPage();
        }
        return instance;
    }

    /**
     *
     * @return MiniQB browser's user-agent
     */
    public static String getMiniQBUA() {
        return MiniQbInfoUtils.getMiniQBUA();
    }

    /**
     * Return MiniQB's version
     * @return MiniQB's version String
     */
    public static String getMiniQBVC() {
        return MiniQbInfoUtils.getWholeMiniQbVersion();
    }

    /**
     * Opens an url for ads.
     * @param context
     * @param callbackFile callbackFile, wrapped as an Object
     * @param url startUrl
     * @param showChrome
     */
    public static void handleAdsUrl(final Context context, final Object callbackFile, final String url,
            final boolean showChrome) {
        MiniQbLauncher.getInstance().openWithFlag(context, callbackFile, url, showChrome);
    }

    /**
     * Opens an url for ads with an ad url and position.
     * @param context
     * @param callbackFile callbackFile, wrapped as an Object
     * @param url start url
     * @param showChrome
     * @param adUrl
     * @param adsPosition
     */
    public static void handleAdsUrl(final Context context, final Object callbackFile, final String url,
                                    final boolean showChrome, final String adUrl, int adsPosition) {
        MiniQbLauncher.getInstance().openWithFlagAndPosition(context, callbackFile, url, showChrome, adUrl,
                adsPosition);
    }

    /**
     * Forwards a WUP callback to WUPTaskProxy.
     */
    public static void handleWupCallback(Object source, Object dest, byte[] successful, boolean destIsNull) {
        WUPTaskProxy.handleWUPCallback(source, dest, successful, destIsNull);
    }

    /**
     * Initializes MiniQB.
     * @param context
     * @param classLoader
     * @param path
     * @return the MidPage instance, or null if context is null
     */
    public static MidPage init(Context context, DexClassLoader classLoader, String path) {
        // This logs before the null check, so a call with a null context is still logged.
        Logger.logWithLevel(20000, null);
        // A null context returns null without creating the instance or running any step.
        if (context == null ) {
            return null;
        }

        // The lock is on the caller's context object, so only concurrent calls that pass the same
        // context are serialized here.
        synchronized(context) {
            if (instance == null) {
                instance = new MidPage();
            }
            // Once the current step has finished, repeat calls return the existing instance and do
            // not run step 0 again.
            if (EventManager.getInstance().isCurrentFinished()) {
                return instance;
            }

            // Step 0 gets its inputs from this store under these three keys: host context, install
            // path and dex class loader.
            ParamStore initParamStore = new ParamStore();
            initParamStore.put("host_context", context);
            initParamStore.put("tbs_install_location", path);
            initParamStore.put("dex_class_loader", classLoader);
            EventManager.getInstance().runStep(0, initParamStore);
        }
        return instance;
    }

    /**
     * 检测快捷方式是否存在
     *
     * @param context
     */
    public static boolean isMiniQBShortCutExist(Context context, String url, String title) {
        StringBuilder str = new StringBuilder();
        str.append("mttbrowser://miniqb/ch=icon?").append("url=").append(url);

        String longUrl = str.toString();
        return ShortcutHelper.hasShortcut(context, longUrl);
    }

    /**
     * Takes the web view's download in its listener's order and hands it to
     * MiniQbLauncher.downloadUrl in that method's order; a post body means a POST.
     */
    public static void onDownloadStart(
            Context context,
            String url,
            String userAgent,
            byte[] postData,
            String contentDisposition,
            String mimeType,
            String fileName,
            long fileSize,
            String cookies,
            String referer) {
        MiniQbLauncher.getInstance().downloadUrl(context, url, postData != null ? "post" : null, postData, cookies,
                contentDisposition, mimeType, fileSize, referer, userAgent);
    }

    /**
     * Starts a download from a web page.
     * @param context
     * @param mtyp
     * @param url download url
     * @param refUrl refer-source url
     * @param fileName download file name
     * @param extraInfo
     */
    public static void startDownloadFromWebPage(
            Context context,
            int mtyp,
            String url,
            String refUrl,
            String fileName,
            Bundle extraInfo) {
        MiniQbLauncher.getInstance().showDownloadUpgradeDialog(context, mtyp, url, refUrl, fileName, extraInfo);
    }

    /**
     * Open url with headers
     * @param context
     * @param url
     * @param frontTabId
     * @param headers
     */
    public static int startMiniQB(Context context, String url, String frontTabId, Map<String, String> headers) {
        return MiniQbLauncher.getInstance().openWithHeaders(context, url, frontTabId, headers);
    }

    /**
     * Same as the overload above but with a result callback; it uses the same launcher call as
     * MidPageManager.openMiniQB.
     */
    public static int startMiniQB(Context context, String url, String frontTabId, Map<String, String> headers,
          ValueCallback<String> callback) {
        return MiniQbLauncher.getInstance().openUrlWithCallback(context, url, frontTabId, headers, callback);
    }

    /**
     * Start miniQB with QBFramework
     * @param context
     * @param url root url
     * @param frontTabId
     * @param extraInfo
     * @param callback
     */
    public static int startMiniQBFramework(Context context, String url, int frontTabId, Bundle extraInfo,
                                ValueCallback<Integer> callback) {
        return MiniQbLauncher.getInstance().openWithBundle(context, url, frontTabId, extraInfo, callback);
    }

    /**
     * Open MiniQB with images
     * @param context
     * @param urlToImage
     * @param urlToboolean
     * @param posId
     * @param source
     * @return -1000 if initialization is not done
     */
    public static int startMiniQBWithImages(Context context, Map<String, Bitmap> urlToImage,
                                            Map<String, Boolean> urlToboolean, int posId, String source) {
        //if initialization is not done, we return -1000
        if (!EventManager.getInstance().isCurrentFinished()) {
            return -1000;
        }
        // This overload has no JSON data, so it passes null for jsonMap.
        return MiniQbLauncher.getInstance().openWithImages(context, urlToImage, urlToboolean, null, posId, source);
    }


    /**
     * Open MiniQB with images and json data
     * @param context
     * @param urlToImage
     * @param urlToboolean
     * @param jsonMap
     * @param posId
     * @param source
     * @return -1000 if initialization is not done
     */
    public static int startMiniQBWithImages(Context context, Map<String, Bitmap> urlToImage,
                                            Map<String, Boolean> urlToboolean, Map<String, byte[]> jsonMap,
                                            int posId, String source) {
        //if initialization is not done, we return -1000
        if (!EventManager.getInstance().isCurrentFinished()) {
            return -1000;
        }
        return MiniQbLauncher.getInstance().openWithImages(context, urlToImage, urlToboolean, jsonMap, posId, source);
    }

    /**
     * Open url with inner mtt browser
     * @param context
     * @param url
     */
    public static int startQBWeb(Context context, String url) {
        return MiniQbLauncher.getInstance().open(context, url);
    }

    /**
     * The frontTabId overload; the one-argument form above uses the launcher's plain open.
     */
    public static int startQBWeb(Context context, String url, String frontTabId) {
        return MiniQbLauncher.getInstance().openWithParams(context, url, frontTabId);
    }

    /**
     * startType is passed on as the position argument of openWithPosition.
     */
    public static int startQBWeb(Context context, String url, String frontTabId, int startType) {
        return MiniQbLauncher.getInstance().openWithPosition(context, url, frontTabId, startType);
    }

    /**
     * 打开网页，日夜和全屏模式
     */
    public static int startQBWebWithNightFullscreenMode(Context context, String url, int startType) {
        // startType is forwarded unchanged to openNightMode.
        return MiniQbLauncher.getInstance().openNightMode(context, url, startType);
    }

    /**
     * Send url to the QB web page for loading
     * @param url
     */
    public static void useQBWebLoadUrl(String url) {
        // Takes no context; the launcher decides which web page receives the url.
        MiniQbLauncher.getInstance().sendToWeb(url);
    }
}
