// Stand-in for the web view SDK's base client extension: answers no misc call and ignores scrolls and paints
// until a subclass overrides them.
package com.tencent.smtt.export.external.extension.proxy;

import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

public class ProxyWebViewClientExtension implements IX5WebViewClientExtension {

    @Override
    public Object onMiscCallBack(String method, Bundle args) {
        return null;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
    }

    @Override
    public void didFirstVisuallyNonEmptyPaint() {
    }
}
