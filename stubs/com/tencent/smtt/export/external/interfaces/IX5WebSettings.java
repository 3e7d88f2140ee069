// Stand-in for the web view SDK's settings of one web view.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebSettings {

    /**
     * Android's WebSettings.TextSize has SMALLEST before SMALLER; lacking it, each ordinal here is
     * one lower.
     */
    enum TextSize { SMALLER, NORMAL, LARGER, LARGEST }

    enum PluginState { ON_DEMAND }

    enum RenderPriority { HIGH }

    String getUserAgentString();

    void setUserAgentString(String ua);

    void setSupportZoom(boolean support);

    void setBuiltInZoomControls(boolean enabled);

    void setUseWideViewPort(boolean use);

    void setSupportMultipleWindows(boolean support);

    void setLoadWithOverviewMode(boolean overview);

    void setAppCacheEnabled(boolean enabled);

    void setAppCacheMaxSize(long size);

    void setDatabaseEnabled(boolean enabled);

    void setDomStorageEnabled(boolean enabled);

    boolean getJavaScriptEnabled();

    void setJavaScriptEnabled(boolean enabled);

    boolean getAllowFileAccess();

    void setAllowFileAccess(boolean allow);

    void setGeolocationEnabled(boolean enabled);

    boolean getSavePassword();

    void setSavePassword(boolean save);

    void setPluginState(PluginState state);

    void setRenderPriority(RenderPriority priority);

    void setLoadsImagesAutomatically(boolean load);

    void setTextSize(TextSize size);

    void setTextZoom(int zoom);
}
