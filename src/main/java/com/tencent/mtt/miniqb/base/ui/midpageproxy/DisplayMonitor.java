/*
 * Counts blocked ads, shows a limited number of result toasts, and hands each web view an info
 * string through the launcher's web view wrapper. countBlockedAd always adds to a stored lifetime
 * total while filtering is on. It shows a toast only if result display is on and two limits allow
 * it: a per-window total and a per-host count, both reset after a time window passes. The toast's
 * action opens the ad-block settings page. injectWebViewInfo and setFilterEnabled send
 * commonParams, optionally followed by extra pairs, or send null when the user has filtering off,
 * so toggling the setting changes what later injections send.
 */
package com.tencent.mtt.miniqb.base.ui.midpageproxy;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.page.SettingsDialog;
import com.tencent.mtt.miniqb.base.ui.settings.AdBlockPage;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.settings.SettingsStore;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DisplayMonitor {
    /**
     * Built once in the constructor, so the version string is read a single time for the
     * singleton's lifetime.
     */
    private String commonParams = "";
    private String toastText = "";

    /**
     * Class initialization of this holder runs the private constructor exactly once, on the first
     * getInstance call.
     */
    private static class AdFilterHolder {
        private static final DisplayMonitor INSTANCE = new DisplayMonitor();
    }

    private DisplayMonitor() {
        commonParams = "na=miniqb" + "&ver=" + MiniQbInfoUtils.getWholeMiniQbVersion();
        // Used below as a String.format pattern whose single argument is the blocked count.
        toastText = ResourceUtil.getStringRes("x5_midpage_adfilter_toast", "string");
    }

    public static DisplayMonitor getInstance() {
        return AdFilterHolder.INSTANCE;
    }

    private boolean isFilterEnabled() {
        return SettingsStore.getInstance().isAbBlockEnabledByUser();
    }

    public void countBlockedAd(int extraChecked, int extraSkipped, final String urlHost,
                               boolean isBlocked) {
        if (!isFilterEnabled()) return;

        int total = extraChecked + extraSkipped;
        // Zero or negative sums stop here, so nothing is counted or shown.
        if (total <= 0) return;

        SettingsStore settings = SettingsStore.getInstance();
        int succCountTotal = settings.getAbBlockSuccessCountTotal();
        // The total only grows while the new sum stays under 10000; e.g. 9995 plus 10 leaves 9995
        // stored rather than clamping to 9999.
        if ((succCountTotal + total) < 10000) {
            settings.setAbBlockSuccessCountTotal(succCountTotal + total);
        }

        // The lifetime total above is kept even when result toasts are turned off; only the toast
        // path depends on this setting.
        if (!settings.isAbBlockShowResultEnabledByUser()) return;

        // reset settings if it has passed 24 hours
        long now = System.currentTimeMillis();
        long firstShowTime = settings.getAdFilterToastFirstShowTime();
        if ((now - firstShowTime) > 86400000L) {
            // Starting a new window at now also wipes the per-host counts, so each host gets its
            // full allowance again.
            settings.setAdFilterToastFirstShowTime(now);
            settings.setAdFilterToastShowCount(0);
            settings.clearAdBlockRecords();
        }

        // Determine whether to show toast
        boolean showToast = false;
        int showCount = settings.getAdFilterToastShowCount();
        if (showCount < MiniQbConfig.getInstance().getAdFilterToastThreshold()) {
            int singleUrlThreshold = MiniQbConfig.getInstance().getSingleUrlToastThreshold();
            int oldCount = settings.getAdBlockCount(urlHost);
            // A stored -1 for the host suppresses the toast. E.g. with a single-URL threshold of
            // 3, a host at 2 shows a toast and moves to 3, and later calls for that host stop
            // showing until the window resets.
            if (oldCount != -1 && oldCount < singleUrlThreshold) {
                showToast = true;
                // Both counters advance only when a toast is actually shown.
                settings.setAdFilterToastShowCount(showCount + 1);
                settings.setAdBlockCount(urlHost, oldCount + 1);
            }
        }

        if (showToast) {
            ToastHelper.showActionToast(String.format(toastText, total),
                    ResourceUtil.getString("miniqb_abblock_toast_close_block"),
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            Activity activity = MidPageHolder.getInstance().getActivity();
                            // Without a current activity the click does nothing.
                            if (activity != null) {
                                SettingsDialog dialog = new SettingsDialog(activity);
                                dialog.show();
                                dialog.addPage(new AdBlockPage(activity));
                            }
                        }
                    });
        }
    }

    /**
     * Sends only commonParams, or null when filtering is off.
     */
    public void injectDefaultInfo(IX5WebViewBase webView) {
        injectWebViewInfo(webView, null);
    }

    /**
     * Appends each pair as "&key=value" with no encoding, skipping null entries and empty keys or
     * values. E.g. {"a":"1"} yields commonParams + "&a=1". HashMap iteration order decides the
     * order of several pairs.
     */
    public void injectWebViewInfo(IX5WebViewBase webview, HashMap<String, String> params) {
        MidPageWebViewWrapper midPageWebViewWrapper = MiniQbLauncher.getInstance().getWebViewWrapper();
        if (midPageWebViewWrapper == null || webview == null) return;

        if (!isFilterEnabled()) {
            // Passing null clears any info the web view held while filtering was on.
            midPageWebViewWrapper.setX5MiniqbInfo(webview, null);
            return;
        }

        String extParams = "";
        if (params != null && !params.isEmpty()) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            if (entries != null && !entries.isEmpty()) {
                for (Map.Entry<String, String> r : entries) {
                    if (r == null) continue;

                    final String pKey = r.getKey();
                    final String pValue = r.getValue();
                    if (!TextUtils.isEmpty(pKey) && !TextUtils.isEmpty(pValue)) {
                        extParams = extParams + "&" + pKey + "=" + pValue;
                    }
                }
            }
        }

        midPageWebViewWrapper.setX5MiniqbInfo(webview, commonParams + extParams);
    }

    /**
     * Stores the choice, then updates only the current tab's web view; other web views receive the
     * new value on their next injectWebViewInfo call.
     */
    public void setFilterEnabled(boolean isEnabled) {
        SettingsStore.getInstance().setAbBlockEnabledByUser(isEnabled);

        TabManager tabManager = MiniQbLauncher.getInstance().getWebManager();
        if (tabManager != null) {
            MidPageWebViewWrapper midPageWebViewWrapper = MiniQbLauncher.getInstance().getWebViewWrapper();
            if (midPageWebViewWrapper != null) {
                String pInfo = isEnabled ? commonParams : null;
                MiniQbWebView webView = tabManager.getCurrentTab();
                if (webView != null) {
                    midPageWebViewWrapper.setX5MiniqbInfo(webView.getWebView(), pInfo);
                }
            }
        }
    }
}
