// Stand-in for the web core's clipboard adapter (com.tencent.smtt.webkit.adapter.
// ClipboardMangerAdapter), over Android's ClipboardManager. The core keeps its own copy of the
// text: setText writes both, getTextFromSysClipBoard and setTextToSysClipBoard sync one way.
package com.tencent.smtt.webkit.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardMangerAdapter {

    private static String text = "";

    private static ClipboardManager manager(Context context) {
        return (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static String systemText(Context context) {
        ClipboardManager cm = manager(context);
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        CharSequence s = cm.getPrimaryClip().getItemAt(0).coerceToText(context);
        return s != null ? s.toString() : null;
    }

    /**
     * The system clipboard's text when it has one, else the core's own.
     */
    public static synchronized String getText(Context context) {
        String s = systemText(context);
        return s != null ? s : text;
    }

    public static synchronized void setText(Context context, String value) {
        text = value != null ? value : "";
        setTextToSysClipBoard(context);
    }

    public static synchronized String getTextFromSysClipBoard(Context context) {
        String s = systemText(context);
        if (s != null) {
            text = s;
        }
        return text;
    }

    public static synchronized void setTextToSysClipBoard(Context context) {
        ClipboardManager cm = manager(context);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
