/*
 * Download listener that forwards the extended download-start callback to MidPage.onDownloadStart,
 * using the Context of the web view's view. The position-provider methods report zero width and
 * height and ignore menu positions, and the plain download-start and video callbacks do nothing.
 */
package com.tencent.mtt.midpage;

import android.content.Context;
import android.graphics.Point;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.ui.menu2.X5SelectionView;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * <p>
 * Description 中间页下载监听
 * <p>
 */
public class MidPageDownloadListener implements X5SelectionView.PositionProvider,
        DownloadListener {

    private IX5WebViewBase webView;

    @Override
    public int getViewHeight() {
        return 0;
    }

    @Override
    public int getViewWidth() {
        return 0;
    }

    @Override
    public void setMenuPosition(Point screenPoint) {

    }

    //下载开始
    @Override
    public void onDownloadStart(String url, String ua, String contentDisposition, String mimetype, long contentLength) {
    }

    //下载开始
    public void onDownloadStart(String url, String userAgent, byte[] postData, String contentDisposition, String mimeType, String filename, long contentLength, String cookie, String referer) {
        // Context stays null unless both the web view and its view exist, so the guard below drops
        // the event in that case.
        Context context = null;
        if (webView != null && webView.getView() != null) {
            context = webView.getView().getContext();
        }
        if (null != context) {
            MidPage
                    .onDownloadStart(context, url, userAgent, postData,
                            contentDisposition, mimeType, filename, contentLength, cookie, referer);
        }
    }

    @Override
    public void onDownloadVideo(String url, long videoSize, final int videoTime) {
    }

    /**
     * MidPageDialog reads this to decide between going back in the web view and dismissing.
     */
    public IX5WebViewBase getWebView() {
        return webView;
    }
}
