/*
 * Intercepts URL loading for a MiniQbWebView. shouldOverrideUrlLoading first offers the URL to
 * handleSpecialUrl, which may open it outside the page or start a download. Only if that declines
 * is the host view asked. Page start and finish events, in both overload forms, are forwarded to
 * the host with the extra status arguments dropped. The proxied base client comes from the
 * launcher's web view wrapper.
 */
package com.tencent.mtt.miniqb.base.ui.webclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.basemodule.info.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;

public class WebViewClient extends X5ProxyWebViewClient {
    MiniQbWebView callback = null;

    public WebViewClient(MiniQbWebView callback) {
        super(MiniQbLauncher.getInstance().getWebViewWrapper().createWebViewClient());
        this.callback = callback;
    }

    /**
     * Returns true only when the URL was handled here, either by opening it elsewhere or by
     * starting a download. False lets the normal path load it, and any exception inside the
     * branches also yields false.
     */
    private boolean handleSpecialUrl(final IX5WebViewBase x5WebViewBase, String url) {
        if (url == null || url.length() == 0)
            return false;

        boolean isIntent = false;
        Context context = callback.getView().getContext();
        try {
            // Browser-scheme URLs are intercepted only when the app itself is not a browser
            // package.
            if (!PackageUtils.isBrowserPackage(context)
                    && (url.startsWith("qb://") || url.startsWith("mttbrowser://"))) {
                String target = null;
                if (UrlUtils.isQbUrl(url)) {
                    MiniQbLauncher.getInstance().isAdUrl(url);
                    target = UrlUtils.extractTarget(url);
                }
                if (UrlUtils.isHostLike(target) && !UrlUtils.hasScheme(target)) {
                    target = "http://" + target;
                }
                // 如果未安装QQ浏览器
                if (PackageUtils.getPackageInfo("com.tencent.mtt", context, 0) == null && !url.startsWith("qb://")) {
                    IX5WebSettings webviewSettings = callback.getSettings();
                    MiniQbLauncher.getInstance().openWithFlag(callback.getContext(), webviewSettings,
                            !TextUtils.isEmpty(target) ? target : url, false);
                    isIntent = true;
                } else {
                    isIntent = false;
                }
            } else if (!PackageUtils.isBrowserPackage(context)
                    && url.equalsIgnoreCase("miniqb://home")) {
                // 如果未安装QQ浏览器
                if (PackageUtils.getPackageInfo("com.tencent.mtt", context, 0) == null
                        && !MiniQbLauncher.getInstance().getWebViewWrapper().isMiniQb(x5WebViewBase)) {
                    IX5WebSettings webviewSettings = callback.getSettings();
                    String homepage = MiniQbLauncher.redirectUrl;
                    MiniQbLauncher.getInstance().openWithFlag(callback.getContext(), webviewSettings, homepage, false);
                    isIntent = true;
                }
            } else if (url.startsWith("http://download.example/d/directdown.jsp?channel_id=23150")) {
                Uri uri = Uri.parse(url);
                String openurl = uri.getQueryParameter("openurl");
                String statistics_click = uri.getQueryParameter("statkeyclick");
                String statistics_start = uri.getQueryParameter("statkeyinstalling");
                String statistics_success = uri.getQueryParameter("statkeyinstalled");
                // The position id comes from the current page type, not from the URL.
                String statistics_id = String.valueOf(MiniQbLauncher.getInstance().getWebManager().getPageType());
                String functionid = uri.getQueryParameter("functionid");

                // The download link is handled only when all three stat keys are present. If any
                // is missing, the page loads the link itself.
                if (TextUtils.isEmpty(statistics_click)
                        || TextUtils.isEmpty(statistics_start)
                        || TextUtils.isEmpty(statistics_success)) {
                    return false;
                }
                if (TextUtils.isEmpty(openurl)) {
                    // A missing openurl defaults to the qb home URL.
                    openurl = "qb://home";
                }
                // The click is reported before the download is started, so it is counted even if
                // starting fails.
                StatReporter.getInstance().reportEvent(statistics_click);
                int from = 0;
                try {
                    // A missing or non-numeric from parameter makes parseInt throw, which leaves
                    // from at 0.
                    from = Integer.parseInt(uri.getQueryParameter("from"));
                } catch (Exception e) {
                }

                Bundle extraData = new Bundle();
                extraData.putString("param_key_positionid", statistics_id);
                extraData.putString("param_key_featureid", "MiniQB");
                extraData.putString("param_key_functionid", functionid);
                MidPage.startDownloadFromWebPage(callback.getContext(),
                        from,
                        openurl,
                        statistics_start,
                        statistics_success,
                        extraData);

                isIntent = true;
            }
        } catch (Exception e) {
            isIntent = false;
        }
        return isIntent;
    }


    public void onPageFinished(IX5WebViewBase x5WebViewBase,
                                  int result, int arg2,final String url) {
        // Both finish overloads report a commit to the host and ignore the status codes.
        callback.onPageCommit(x5WebViewBase, url);
    }

    public void onPageFinished(IX5WebViewBase x5WebViewBase,final String url) {
        callback.onPageCommit(x5WebViewBase, url);
    }

    public void onPageStarted(IX5WebViewBase x5WebViewBase,
                                 int type, int result, final String url, final Bitmap bitmap) {
        // The type and result arguments are dropped; only the url and bitmap reach the host.
        callback.onPageStarted(x5WebViewBase, url, bitmap);
    }

    public void onPageStarted(IX5WebViewBase x5WebViewBase, final String url, final Bitmap bitmap) {
        callback.onPageStarted(x5WebViewBase, url, bitmap);
    }

    public boolean shouldOverrideUrlLoading(final IX5WebViewBase webview, final WebResourceRequest request) {
        // A null request, a null URL or an empty URL is left to the web view (false) without
        // consulting the host.
        if (request != null &&request.getUrl()!=null&& !TextUtils.isEmpty(request.getUrl().toString()) ) {
            if(handleSpecialUrl(webview, request.getUrl().toString())) {
                return true;
            }

            return callback.shouldOverrideUrlLoading(webview, request.getUrl().toString());
        } else {
            return false;
        }
    }

    public boolean shouldOverrideUrlLoading(IX5WebViewBase x5WebViewBase, String result) {
        if (handleSpecialUrl(x5WebViewBase, result)) {
            return true;
        }
        return callback.shouldOverrideUrlLoading(x5WebViewBase, result);
    }

}
