package com.tencent.mtt.miniqb.basemodule.ui;

import android.view.View;
import android.widget.Toast;

import com.tencent.mtt.miniqb.basemodule.ui.notify.NotifyToast;

/**
 * Short messages at the bottom of the browser window, shown through the shared NotifyToast.
 * Durations are Toast.LENGTH_SHORT (2 s) or Toast.LENGTH_LONG (4 s).
 */
public class ToastHelper {

    public static void createToast(String text, int duration) {
        NotifyToast toast = new NotifyToast();
        // LENGTH_SHORT (0) and LENGTH_LONG (1) are NotifyToast's own codes for 2 s and 4 s.
        NotifyToast.setDuration(duration);
        toast.showText(text);
        toast.requestShow();
    }

    public static void show(String text, int duration) {
        createToast(text, duration);
    }

    /** text followed by a highlighted action; a tap on the toast runs the listener. */
    public static void showActionToast(String text, String action, View.OnClickListener listener) {
        NotifyToast toast = new NotifyToast();
        NotifyToast.setDuration(Toast.LENGTH_LONG);
        toast.setText(text, action);
        toast.setClickListener(listener);
        toast.requestShow();
    }
}
