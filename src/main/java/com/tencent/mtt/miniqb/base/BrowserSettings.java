/*
 * Lazily created singleton that reads and writes text through the web view wrapper's clipboard
 * calls. A null context or any Exception becomes an empty result or a no-op, and hasText is built
 * on getText2.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;

public class BrowserSettings {
    private static BrowserSettings instance = null;

    private BrowserSettings() {

    }
    public static synchronized BrowserSettings getInstance() {
        if (instance == null) {
            instance = new BrowserSettings();
        }
        return instance;
    }
    public String getText2(Context context) {
        String ret = "";
        if (context == null) {
            return ret;
        }
        try {
            // The wrapper returns null when its reflective call fails, so ret can be null here
            // even though it starts as "".
            ret = MiniQbLauncher.getInstance().getWebViewWrapper().getText(context);
        } catch(Exception e) {
        }
        return ret;
    }
    public void setText2(Context context, String text) {
        if (context == null) {
            return;
        }
        try {
            MiniQbLauncher.getInstance().getWebViewWrapper().setText(context, text);
        } catch(Exception e) {
        }

    }
    public boolean hasText(Context context) {
        boolean bHasText = false;
        if (context == null) {
            return bHasText;
        }
        String text = this.getText2(context);
        // Null and "" both count as having no text.
        if (text != null && text.length() > 0) {
            bHasText = true;
        }
        return bHasText;
    }
}
