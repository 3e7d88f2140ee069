/*
 * Holds one Context in a static field shared by the process; getContext returns null until
 * setContext has been called.
 */
package com.evlabex.tencent.context;

import android.content.Context;

public class ContextHolder {
    private static Context context;
    public static Context getContext() {
        return context;
    }
    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
