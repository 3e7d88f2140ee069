package com.evlabex.tencent.context;

/**
 * Holds the provider that answers app-info queries, set once at init.
 */
public class AppInfoManager {

    public enum AppInfoID {
        APP_INFO_USER_AGENT
    }

    public interface Provider {
        String getAppInfo(AppInfoID id);
    }

    /**
     * Starts null until setProvider is called.
     */
    private static Provider provider = null;

    /**
     * Replaces any earlier provider; passing null clears it.
     */
    public static void setProvider(Provider p) {
        provider = p;
    }
}
