// Stand-in for the web view SDK's web view.
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Point;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Map;

public interface IX5WebViewBase {

    /**
     * What lies under the point of a long press.
     */
    class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int IMAGE_TYPE = 5;
        public static final int SRC_ANCHOR_TYPE = 7;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        public static final int EDIT_TEXT_TYPE = 9;

        public static class ImageData {
            public String mPicUrl;
            public android.graphics.Bitmap mBmp;
        }

        public static class ImageAnchorData {
            public String mAHref;
            public String mPicUrl;
            public android.graphics.Bitmap mBmp;
        }

        private final int type;
        private final Object data;
        private final String extra;
        private final Point point;
        private final boolean fromSinglePress;

        public HitTestResult(int type, Object data, String extra, Point point, boolean fromSinglePress) {
            this.type = type;
            this.data = data;
            this.extra = extra;
            this.point = point;
            this.fromSinglePress = fromSinglePress;
        }

        public int getType() {
            return type;
        }

        public Object getData() {
            return data;
        }

        public String getExtra() {
            return extra;
        }

        public Point getHitTestPoint() {
            return point;
        }

        public boolean isFromSinglePress() {
            return fromSinglePress;
        }
    }

    View getView();

    IX5WebViewExtension getX5WebViewExtension();

    IX5WebSettings getSettings();

    void addJavascriptInterface(Object object, String name);

    void setWebChromeClient(IX5WebChromeClient client);

    void setWebViewClient(IX5WebViewClient client);

    void setDownloadListener(DownloadListener listener);

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> headers);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    void reload();

    void destroy();

    boolean pageUp(boolean top, int height);

    int getContentHeight();

    String getUrl();

    String getOriginalUrl();

    String getTitle();

    void pauseTimers();

    void resumeTimers();

    HitTestResult getHitTestResult();
}
