/*
 * Keeps one web page font size level and maps it to an IX5WebSettings.TextSize for the X5 web
 * views. setTextSizeLevel stores a new level and pushes it at once to every tab and the home tab
 * that TabManager reports. applyTextSize and applyFontSize re-send the stored level without
 * changing it, for example to a web view created later. Levels 1 to 4 map to SMALLER, NORMAL,
 * LARGER and LARGEST; any other byte is stored as is but applied as NORMAL.
 */
package com.tencent.mtt.miniqb.base;

import com.tencent.smtt.export.external.interfaces.IX5WebSettings;

import java.util.List;

public class FontSizeSettings {

    /**
     * Level 2 is the default and maps to NORMAL; resetTextSize returns to it.
     */
    private byte textSize = 2;
    private static FontSizeSettings instance = null;

    private FontSizeSettings() {

    }

    public static synchronized FontSizeSettings getInstance() {
        if (instance == null) {
            instance = new FontSizeSettings();
        }
        return instance;
    }

    public void setTextSizeLevel(byte textSize) {
        // An unchanged level returns before touching any web view, so calling this with the
        // current level does not re-apply it; use applyFontSize for that.
        if (this.textSize == textSize) {
            return;
        }
        this.textSize = textSize;

        IX5WebSettings.TextSize fSize = IX5WebSettings.TextSize.NORMAL;

        // Example: 3 selects LARGER; 0 or 5 fall to default and leave the NORMAL set above.
        switch (this.textSize) {
            case 1:
                fSize = IX5WebSettings.TextSize.SMALLER;
                break;
            case 2:
                fSize = IX5WebSettings.TextSize.NORMAL;
                break;
            case 3:
                fSize = IX5WebSettings.TextSize.LARGER;
                break;
            case 4:
                fSize = IX5WebSettings.TextSize.LARGEST;
                break;
            default:
                break;
        }

        // Without a web manager the new level is still stored, and applyFontSize can push it
        // later.
        TabManager webManager = MiniQbLauncher.getInstance().getWebManager();
        if (webManager != null) {
            List<MiniQbWebView> webviewList = webManager.getTabs();
            if (webviewList != null) {
                int count = webviewList.size();
                for (int i = 0; i < count; i ++) {
                    MiniQbWebView currentWebview = webviewList.get(i);
                    currentWebview.getSettings().setTextSize(fSize);
                }
            }

            MiniQbWebView  homeTab = webManager.getHomeTab();
            // The home tab is set in addition to the tabs in the list.
            homeTab.getSettings().setTextSize(fSize);
        }
    }

    /**
     * 为 MiniQbWebView 应用当前的字体大小.
     * @param webView
     */
    public void applyTextSize(MiniQbWebView webView) {
        if (webView != null) {
            IX5WebSettings.TextSize fSize = IX5WebSettings.TextSize.NORMAL;

            // Same mapping as setTextSizeLevel, applied to the stored level.
            switch (textSize) {
                case 1:
                    fSize = IX5WebSettings.TextSize.SMALLER;
                    break;
                case 2:
                    fSize = IX5WebSettings.TextSize.NORMAL;
                    break;
                case 3:
                    fSize = IX5WebSettings.TextSize.LARGER;
                    break;
                case 4:
                    fSize = IX5WebSettings.TextSize.LARGEST;
                    break;
                default:
                    break;
            }

            webView.getSettings().setTextSize(fSize);
        }
    }

    /**
     * 为所有标签页和主页应用当前的字体大小.
     */
    public void applyFontSize() {
        TabManager webManager = MiniQbLauncher.getInstance().getWebManager();
        if (webManager != null) {
            // applyTextSize skips null entries, so a null tab in the list is ignored.
            for (MiniQbWebView webView : webManager.getTabs()) {
                applyTextSize(webView);
            }
            applyTextSize(webManager.getHomeTab());
        }
    }

    /**
     * 返回网页字体大小级别
     *
     * @return
     */
    public byte getTextSizeLevel() {
        return this.textSize;
    }

    /**
     * 重置网页字体设置为默认
     */
    public void resetTextSize() {
        // Has no effect when the level is already 2, because of the early return in
        // setTextSizeLevel.
        setTextSizeLevel((byte)2);
    }
}
