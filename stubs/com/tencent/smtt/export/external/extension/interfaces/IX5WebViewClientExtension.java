// Stand-in for the web view SDK's web view client extension: misc calls, scrolls and the first paint.
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;
import android.view.View;

public interface IX5WebViewClientExtension {

    Object onMiscCallBack(String method, Bundle args);

    void onScrollChanged(int l, int t, int oldl, int oldt);

    /**
     * The same scroll, with the view that scrolled.
     */
    void onScrollChanged(int l, int t, int oldl, int oldt, View view);

    void didFirstVisuallyNonEmptyPaint();
}
