// Stand-in for the web core's entry class (com.tencent.tbs.tbsshell.WebCoreProxy), which the
// module reaches by name through the host's class loader (MidPageWebViewWrapper, StatusReporter):
// it makes web views and their default clients, syncs cookies through Android's cookie manager,
// answers cache lookups and keeps the ad web view settings it is given.
package com.tencent.tbs.tbsshell;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.CookieManager;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import java.io.InputStream;

public class WebCoreProxy {

    /**
     * The ad web view last registered by setAdWebviewInfo, and whether it may show.
     */
    static int adType;
    static String adUrl;
    static String adUrlMd5;
    static int adDelay;
    static int adInjectType;
    static boolean adShouldShow = false;

    public static IX5WebViewBase createSDKWebview(Context context) {
        return new X5WebViewAdapter(context);
    }

    public static IX5WebChromeClient createDefaultX5WebChromeClient() {
        return new IX5WebChromeClient() {
            @Override
            public void onProgressChanged(IX5WebViewBase view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(IX5WebViewBase view, String title) {
            }

            /**
             * Without an app prompt, a page gets no location.
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                callback.invoke(origin, false, false);
            }
        };
    }

    public static IX5WebViewClient createDefaultX5WebViewClient() {
        return new IX5WebViewClient() {
            @Override
            public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(IX5WebViewBase view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
                return false;
            }
        };
    }

    public static IX5WebViewClientExtension createDefaultX5WebViewClientExtension() {
        return new ProxyWebViewClientExtension();
    }

    public static void cookieSyncManager_createInstance(Context context) {
        CookieManager.getInstance();
    }

    public static void cookieSyncManager_Sync() {
        CookieManager.getInstance().flush();
    }

    /**
     * The cached copy of a page resource. The stand-in web view fetches nothing, so nothing is
     * cached and the answer is always null.
     */
    public static InputStream getInputStream(String url) {
        return null;
    }

    public static synchronized void setAdWebviewInfo(int type, String name, String url, String urlMd5, int delay,
            String extra, int injectType, int count) {
        adType = type;
        adUrl = url;
        adUrlMd5 = urlMd5;
        adDelay = delay;
        adInjectType = injectType;
    }

    public static synchronized void clearAdWebviewInfo() {
        adUrl = null;
        adUrlMd5 = null;
        adShouldShow = false;
    }

    public static synchronized void setAdWebviewShouldShow(boolean show) {
        adShouldShow = show;
    }
}
