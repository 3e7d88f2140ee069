// Stand-in for the web core's settings of one web view (IX5WebSettings): keeps what is set. The
// text size and zoom scale the text that the web view draws.
package com.tencent.smtt.webkit;

import com.tencent.smtt.export.external.interfaces.IX5WebSettings;

/**
 * Stores each setting in a field and does nothing else with it; only the text zoom is read back by
 * the web view, to size its drawn text, so no other setting changes loading, scripts or caching.
 */
public class WebSettings implements IX5WebSettings {

    private String userAgent = "";
    private boolean supportZoom;
    private boolean builtInZoomControls;
    private boolean useWideViewPort;
    private boolean supportMultipleWindows;
    private boolean loadWithOverviewMode;
    private boolean appCacheEnabled;
    private long appCacheMaxSize;
    private boolean databaseEnabled;
    private boolean domStorageEnabled;
    private boolean javaScriptEnabled;
    private boolean allowFileAccess = true;
    private boolean geolocationEnabled;
    private boolean savePassword;
    private PluginState pluginState;
    private RenderPriority renderPriority;
    private boolean loadsImagesAutomatically = true;
    private int textZoom = 100;

    @Override
    public String getUserAgentString() {
        return userAgent;
    }

    @Override
    public void setUserAgentString(String ua) {
        userAgent = ua;
    }

    @Override
    public void setSupportZoom(boolean support) {
        supportZoom = support;
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        builtInZoomControls = enabled;
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        useWideViewPort = use;
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        supportMultipleWindows = support;
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        loadWithOverviewMode = overview;
    }

    @Override
    public void setAppCacheEnabled(boolean enabled) {
        appCacheEnabled = enabled;
    }

    @Override
    public void setAppCacheMaxSize(long size) {
        appCacheMaxSize = size;
    }

    @Override
    public void setDatabaseEnabled(boolean enabled) {
        databaseEnabled = enabled;
    }

    @Override
    public void setDomStorageEnabled(boolean enabled) {
        domStorageEnabled = enabled;
    }

    @Override
    public boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
    }

    @Override
    public boolean getAllowFileAccess() {
        return allowFileAccess;
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        allowFileAccess = allow;
    }

    @Override
    public void setGeolocationEnabled(boolean enabled) {
        geolocationEnabled = enabled;
    }

    @Override
    public boolean getSavePassword() {
        return savePassword;
    }

    @Override
    public void setSavePassword(boolean save) {
        savePassword = save;
    }

    @Override
    public void setPluginState(PluginState state) {
        pluginState = state;
    }

    @Override
    public void setRenderPriority(RenderPriority priority) {
        renderPriority = priority;
    }

    @Override
    public void setLoadsImagesAutomatically(boolean load) {
        loadsImagesAutomatically = load;
    }

    /**
     * The four sizes are zooms of 75, 100, 150 and 200 percent.
     */
    @Override
    public void setTextSize(TextSize size) {
        switch (size) {
            case SMALLER:
                textZoom = 75;
                break;
            case LARGER:
                textZoom = 150;
                break;
            case LARGEST:
                textZoom = 200;
                break;
            // Any other size, SMALLEST included, gives 100 here, whereas Android's WebSettings
            // gives SMALLEST a zoom of 50.
            default:
                textZoom = 100;
                break;
        }
    }

    @Override
    public void setTextZoom(int zoom) {
        textZoom = zoom;
    }

    int getTextZoom() {
        return textZoom;
    }
}
