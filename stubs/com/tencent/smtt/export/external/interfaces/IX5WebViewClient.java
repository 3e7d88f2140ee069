// Stand-in for the web view SDK's web view client: told of page starts and finishes, asked about navigations.
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;

public interface IX5WebViewClient {

    void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon);

    void onPageFinished(IX5WebViewBase view, String url);

    boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url);
}
