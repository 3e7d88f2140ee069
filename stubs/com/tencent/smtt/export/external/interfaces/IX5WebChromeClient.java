// Stand-in for the web view SDK's chrome client: told of load progress and page titles.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    void onProgressChanged(IX5WebViewBase view, int newProgress);

    void onReceivedTitle(IX5WebViewBase view, String title);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback);
}
