package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.webkit.CookieSyncManager;

public class SessionManager  {

    private static CookieSyncManager cookieSyncManager;
    private static SessionManager instance;

    private SessionManager(Context context) {
        MiniQbLauncher.getInstance().getWebViewWrapper().CookieSyncManager(context);
    }

    public synchronized static SessionManager getInstance2() {
        if (instance == null) {
            // Throws until createInstance2 has been called at least once.
            throw new IllegalStateException("CookieSyncManager::createInstance() "
                    + "needs to be called before CookieSyncManager::getInstance()");
        }
        return instance;
    }

    /**
     * Creates the system CookieSyncManager and returns the singleton instance,
     * creating it with the application context on first call.
     */
    public synchronized static SessionManager createInstance2(Context context) {
        // The system CookieSyncManager is created on every call, before the singleton check. The
        // core one is created only once, in the constructor.
        cookieSyncManager = CookieSyncManager.createInstance(context);
        if (instance == null) {
            // Uses the application context so the singleton does not keep the caller's context
            // alive.
            instance = new SessionManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Syncs cookies through the web core
     */
    public void sync2() {
        // Syncs through the web core; the cookieSyncManager field is not used here.
        MiniQbLauncher.getInstance().getWebViewWrapper().sync();
    }


}
