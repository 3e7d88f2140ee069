// Stand-in for the web core's settings extension (com.tencent.smtt.webkit.WebSettingsExtension),
// whose getDayOrNight, setUseQProxy and setMiniQBInfo MidPageWebViewWrapper calls by name. Keeps
// what is set; day or night picks the colours the web view draws with.
package com.tencent.smtt.webkit;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;

public class WebSettingsExtension implements IX5WebSettingsExtension {

    private final WebView webView;
    private boolean pageSolarEnable = false;
    private boolean day = true;
    private boolean useQProxy = false;
    private String miniQBInfo = null;

    WebSettingsExtension(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void setPageSolarEnableFlag(boolean enable) {
        pageSolarEnable = enable;
    }

    @Override
    public boolean getPageSolarEnableFlag() {
        return pageSolarEnable;
    }

    @Override
    public void setDayOrNight(boolean day) {
        this.day = day;
        webView.postInvalidate();
    }

    public boolean getDayOrNight() {
        return day;
    }

    public void setUseQProxy(boolean use) {
        useQProxy = use;
    }

    /**
     * The info string that the engine adds to the page's requests; nothing is requested here.
     */
    public void setMiniQBInfo(String info) {
        miniQBInfo = info;
    }
}
