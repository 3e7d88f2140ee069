/*
 * Forwards text-selection operations and misc callbacks to a web view extension. The operations
 * are reading the selected text, copy, cut, paste, entering and leaving selection mode, and
 * reading a status. Every method checks the extension for null and swallows any Throwable from the
 * call. A missing extension or a failing call therefore yields a default: an empty string for
 * text, 0 for status, or no effect at all.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.os.Bundle;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public class X5SelectionBridge {
    /**
     * Set only by the constructor and may be null; when it is, every method below returns its
     * default without calling anything.
     */
    private IX5WebViewExtension webViewExtension;

    public X5SelectionBridge(IX5WebViewExtension webViewExtension) {
        this.webViewExtension = webViewExtension;
    }

    public String getSelectionText() {
        // Returned when the extension is null or the call throws, so callers cannot tell a failure
        // from an empty selection; if the extension itself returns null, null is passed through.
        String selectedText = "";
        if (this.webViewExtension != null) {
            try {
                selectedText = this.webViewExtension.getSelectionText();
            } catch (Throwable t) {

            }
        }
        return selectedText;
    }

    public void pasteText(String clipText) {
        if (this.webViewExtension != null) {
            try {
                this.webViewExtension.pasteText(clipText);
            } catch (Throwable t) {

            }
        }
    }

    public void enterSelectionMode(boolean browseOnly) {
        if (this.webViewExtension != null) {
            try {
                this.webViewExtension.enterSelectionMode(browseOnly);
            } catch (Throwable t) {

            }
        }
    }

    public int getSelectionStatus() {
        // Stays 0 on a null extension or a thrown call, so callers comparing against 2 or 4 treat
        // a failure as neither.
        int status = 0;
        if (this.webViewExtension != null) {
            try {
                status = this.webViewExtension.seletionStatus();
            } catch (Throwable t) {

            }
        }
        return status;
    }

    public void cutText(String text) {
        if (this.webViewExtension != null) {
            try {
                this.webViewExtension.cutText(text);
            } catch (Throwable t) {

            }
        }
    }

    public void leaveSelectionMode() {
        if (this.webViewExtension != null) {
            try {
                this.webViewExtension.leaveSelectionMode();
            } catch (Throwable t) {

            }
        }
    }

    public void copyText() {
        if (this.webViewExtension != null) {
            try {
                this.webViewExtension.copyText();
            } catch (Throwable t) {

            }
        }
    }

    public void sendMiscCallback(String command, Bundle params) {
        if (this.webViewExtension != null) {
            try {
                // The command goes to the client extension obtained from the web view extension,
                // not to the web view extension itself; a null client extension drops it silently.
                IX5WebViewClientExtension ext = webViewExtension.getWebViewClientExtension();
                if (ext != null) {
                    ext.onMiscCallBack(command, params);
                }
            } catch (Throwable t) {

            }
        }
    }
}
