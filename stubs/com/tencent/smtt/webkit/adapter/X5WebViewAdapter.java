// Stand-in for the web core's view adapter (com.tencent.smtt.webkit.adapter.X5WebViewAdapter),
// the class whose methods MidPageWebViewWrapper calls by name on each web view: the history
// index, the mini browser flag and source position, status notes and bitmap snapshots.
package com.tencent.smtt.webkit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.webkit.WebView;

import java.util.HashMap;

public class X5WebViewAdapter extends WebView {

    private boolean miniQB = false;
    private int sourcePosId = -1;
    private final HashMap<String, String> statuses = new HashMap<String, String>();

    public X5WebViewAdapter(Context context) {
        super(context);
    }

    /**
     * -1 before the first page.
     */
    public int getCurrentHistoryItemIndex() {
        return getCurrentIndex();
    }

    public boolean isMiniQB() {
        return miniQB;
    }

    public void setIsMiniQB(boolean miniQB) {
        this.miniQB = miniQB;
    }

    public void setMiniQBSourcePosID(int posId) {
        sourcePosId = posId;
    }

    /**
     * The engine hands these to the page; here the last data of each status type is kept.
     */
    public void notifyMiniQbStatus(String type, String data) {
        statuses.put(type, data);
    }

    /**
     * Draws the visible page, scaled to the bitmap's width, then runs the callback on the main
     * looper.
     */
    public void snapshotVisibleWithBitmap(Bitmap bitmap, boolean darkMode, boolean disableVerticalScrollBar,
            boolean disableHorizontalScrollBar, float offsetHeight, float heightRatio, Runnable callback) {
        if (bitmap != null && getWidth() > 0) {
            Canvas canvas = new Canvas(bitmap);
            float scale = bitmap.getWidth() / (float) getWidth();
            canvas.scale(scale, scale);
            snapshotVisible(canvas, false, disableVerticalScrollBar, disableHorizontalScrollBar, darkMode);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }
}
