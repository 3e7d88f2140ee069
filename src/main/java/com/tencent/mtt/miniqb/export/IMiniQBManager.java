/*
 * Lets a host drive the mini browser: initialize it from a class loader and install path, open a
 * start URL with extra info and headers, and close it. Results arrive through callbacks and int
 * returns.
 */
package com.tencent.mtt.miniqb.export;

import android.content.Context;
import android.webkit.ValueCallback;

import dalvik.system.DexClassLoader;

import java.util.Map;

/**
 * The host's handle on the mini browser, implemented by MidPageManager.
 */
public interface IMiniQBManager {

    int closeMiniQB(ValueCallback<String> callback);

    void initMiniQB(Context context, DexClassLoader classLoader, String installPath);

    int openMiniQB(Context context, String startUrl, String extraInfo, Map<String, String> headers,
                   ValueCallback<String> callback);
}
