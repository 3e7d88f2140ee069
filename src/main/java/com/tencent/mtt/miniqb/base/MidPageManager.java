/*
 * Singleton implementation of IMiniQBManager. initMiniQB starts startup by running EventManager
 * step 0 with the host context, install path and class loader. openMiniQB forwards a start URL to
 * MiniQbLauncher.openUrlWithCallback. closeMiniQB only returns 0.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.launch.EventManager;
import com.tencent.mtt.miniqb.launch.ParamStore;
import com.tencent.mtt.miniqb.export.IMiniQBManager;
import com.tencent.mtt.miniqb.logging.Logger;

import dalvik.system.DexClassLoader;

import java.util.Map;

public class MidPageManager implements IMiniQBManager {
    private static MidPageManager instance = null;

    /**
     * Created on first call under the class lock, so concurrent callers share one instance.
     */
    public static synchronized MidPageManager getInstance() {
        if (instance == null) {
            instance = new MidPageManager();
        }

        return instance;
    }

    @Override
    public int closeMiniQB(ValueCallback<String> cb) {
        // Returns 0 without calling cb.
        return 0;
    }

    @Override
    public void initMiniQB(Context context, DexClassLoader classLoader, String path) {
        // A null context makes initialization a silent no-op.
        if (context != null) {
            Logger.logWithLevel(20000, null);
            // Locking on the caller's context serializes init calls made with the same context.
            // Once the current step reports finished, later calls return without running step 0
            // again.
            synchronized(context) {
                if (EventManager.getInstance().isCurrentFinished()) {
                    return;
                }
                // These three keys are the same ones MidPage.init puts before running step 0.
                ParamStore initParamStore = new ParamStore();
                initParamStore.put("host_context", context);
                initParamStore.put("tbs_install_location", path);
                initParamStore.put("dex_class_loader", classLoader);
                EventManager.getInstance().runStep(0, initParamStore);
            }
        }
    }

    @Override
    public int openMiniQB(Context context, String startUrl, String extraInfo, Map<String, String>headers,
                          ValueCallback<String> callback) {
        // extraInfo goes into the argument position that MidPage.startMiniQB fills with
        // frontTabId.
        return MiniQbLauncher.getInstance().openUrlWithCallback(context, startUrl, extraInfo, headers, callback);
    }

}
