/*
 * Turns raw scroll callbacks into debounced start and stop notifications, posted through a handler
 * on ThreadHelper's looper. The first scroll event schedules a start message 100 ms later;
 * handling the start schedules a stop 500 ms out, and each further scroll event pushes the stop
 * back by another 500 ms. Nothing is sent while disabled.
 */
package com.tencent.mtt.miniqb.base.ui.midpageproxy;

import android.os.Handler;
import android.os.Message;

import com.evlabex.tencent.common.thread.ThreadHelper;
import com.tencent.mtt.miniqb.base.StateNotifier;

public class ScrollStateNotifier {
    // 2001: scroll stopped, 2002: scroll started
    private Handler scrollHandler = new Handler(ThreadHelper.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive after the notifier has been disabled.
            if (!enabled) return;

            if (msg.what == 2001) {
                isScrolling = false;

                StateNotifier.getInstance().notifyStateChanged("MINIQB_STATE_WEBVIEW_SCROLL_STOP", (Object) null);
            } else if (msg.what == 2002) {
                // Arming the stop here means even a single scroll event ends with a stop, 500 ms
                // after the start.
                Message m = Message.obtain();
                m.what = 2001;
                scrollHandler.removeMessages(2001);
                scrollHandler.sendMessageDelayed(m, 500);

                StateNotifier.getInstance().notifyStateChanged("MINIQB_STATE_WEBVIEW_SCROLL_START", (Object) null);
            }
        }
    };
    private boolean isScrolling = false;
    private volatile boolean enabled = false;

    private static class ScrollNotifierHolder {
        private static final ScrollStateNotifier INSTANCE = new ScrollStateNotifier();
    }

    private ScrollStateNotifier() {}

    public static ScrollStateNotifier getInstance() {
        return ScrollNotifierHolder.INSTANCE;
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (!enabled) return;

        Message m = Message.obtain();
        // E.g. an event at 0 ms sends start at 100 ms and stop at 600 ms; another event at 300 ms
        // moves the stop to 800 ms.
        if (!isScrolling) {
            m.what = 2002;
            scrollHandler.removeMessages(2002);
            scrollHandler.removeMessages(2001);
            scrollHandler.sendMessageDelayed(m, 100);
            isScrolling = true;
        } else {
            m.what = 2001;
            scrollHandler.removeMessages(2001);
            scrollHandler.sendMessageDelayed(m, 500);
        }
    }

    public void setEnabled(boolean status) {
        if (status) {
            enabled = true;
        } else {
            // Cancelling both messages and clearing isScrolling makes the next scroll after
            // re-enabling begin with a fresh start.
            enabled = false;
            scrollHandler.removeMessages(2002);
            scrollHandler.removeMessages(2001);
            isScrolling = false;
        }
    }
}
