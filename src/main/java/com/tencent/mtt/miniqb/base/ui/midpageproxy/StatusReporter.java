/*
 * Keeps a map from a page's start URL to an ad URL and drives a proxy class loaded through the
 * wrapper's dex loader, calling its static set, clear and should-show methods by reflection.
 * Registering sends the ad info, stores the mapping and remembers it as the current ad URL. On tab
 * switch, the tab's mapped ad URL is compared with the current one to re-register or clear, then
 * reload. History callbacks drop stale mappings and toggle showing. Enablement is read lazily from
 * config; any reflection failure disables everything until resetAdWebview.
 */
package com.tencent.mtt.miniqb.base.ui.midpageproxy;

import android.text.TextUtils;

import com.evlabex.tencent.common.utils.Md5Utils;
import com.evlabex.tencent.common.utils.StrUtils;
import com.tencent.mtt.miniqb.base.HistoryItemListener;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

public class StatusReporter implements HistoryItemListener {
    /**
     * These names are looked up by reflection, so they must match the class and its public static
     * methods in the loaded dex.
     */
    private String proxyClassName = "com.tencent.tbs.tbsshell.WebCoreProxy";
    private String setInfoMethodName = "setAdWebviewInfo";
    private String clearInfoMethodName = "clearAdWebviewInfo";
    private String setShouldShowMethodName = "setAdWebviewShouldShow";

    /**
     * Keys are lowercased start URLs and every lookup lowercases too, so matching ignores case.
     */
    private HashMap<String, String> adUrlMap = new HashMap<>();
    private String currentAdUrl = null;
    // -1: not yet read from config, 0: disabled, 1: enabled
    private int enabledState = -1;
    /**
     * Set by onItemUpdated and consumed once by the next onItemAdded.
     */
    private String lastOriginalUrl = null;

    private static class WebAdInjectorHolder {
        private static final StatusReporter INSTANCE = new StatusReporter();
    }

    private StatusReporter() {}

    public static StatusReporter getInstance() {
        return WebAdInjectorHolder.INSTANCE;
    }

    /**
     * Invokes a static method (null receiver) and returns true only if the wrapper, loader, lookup
     * and call all succeed. A missing wrapper or loader just returns false, but any thrown error
     * sets enabledState to 0, making isEnabled false for every later call.
     */
    private boolean invokeProxyMethod(String className, String methodName,
                                      Class<?>[] parameterTypes, Object... args) {
        boolean result = false;

        MidPageWebViewWrapper midPageWebViewWrapper = MiniQbLauncher.getInstance().getWebViewWrapper();
        if (midPageWebViewWrapper != null) {
            DexClassLoader dexLoader = midPageWebViewWrapper.getDexLoader();
            if (dexLoader != null) {
                try {
                    Class<?> cls = dexLoader.loadClass(className);
                    Method targetMethod = cls.getMethod(methodName, parameterTypes);
                    targetMethod.setAccessible(true);
                    targetMethod.invoke(null, args);

                    result = true;
                } catch (Throwable t) {
                    final String errMsg = this.getClass().getSimpleName() + "'" + className +
                            "' invoke method '" + methodName + "' failed" + t;
                    enabledState = 0;
                }
            }
        }

        return result;
    }

    private boolean setShouldShow(boolean show) {
        Class<?>[] parameterTypes = new Class<?>[]{boolean.class};
        // The boolean is boxed for varargs and unboxed by reflection to match the primitive
        // parameter.
        return invokeProxyMethod(proxyClassName, setShouldShowMethodName, parameterTypes, show);
    }

    private boolean registerAdWebview(String url, int delayedTime, int injectType, String startUrl) {
        boolean result = false;
        if (!isEnabled()) {
            return false;
        }

        // Only non-empty URLs with injectType 1 or 2 are sent; anything else returns false and
        // stores nothing.
        if (!TextUtils.isEmpty(url) && (injectType == 1 || injectType == 2)) {
            Class<?>[] parameterTypes = new Class<?>[]{int.class, String.class, String.class, String.class,
                    int.class, String.class, int.class, int.class};

            String urlMD5 = Md5Utils.md5String(url);
            result = invokeProxyMethod(proxyClassName, setInfoMethodName, parameterTypes,
                    8,
                    "",
                    url,
                    urlMD5,
                    delayedTime,
                    "",
                    injectType,
                    1);

            // The mapping and current ad URL are recorded even if the reflective call failed.
            adUrlMap.put(startUrl.toLowerCase(), url);
            currentAdUrl = url;
        }

        return result;
    }

    public void onTabSelected(MiniQbWebView webView) {
        if (!isEnabled() || webView == null) {
            return;
        }

        // Cases: no mapped and no current ad does nothing. Only a current ad clears it and
        // reloads. Only a mapped ad registers it and reloads. Two different ads re-register and
        // reload. Equal ads do nothing.
        String curAdUrl = webView.getOriginalUrl();
        if (!TextUtils.isEmpty(curAdUrl)) {
            String adUrl = adUrlMap.get(curAdUrl.toLowerCase());

            do {
                if (TextUtils.isEmpty(adUrl) && TextUtils.isEmpty(currentAdUrl)) {
                    break;
                }

                if (TextUtils.isEmpty(adUrl) && !TextUtils.isEmpty(currentAdUrl)) {
                    clearAdInfo();
                    webView.reload();

                    break;
                }

                if (!TextUtils.isEmpty(adUrl) && TextUtils.isEmpty(currentAdUrl)) {
                    setShouldShow(true);
                    registerAdWebviewDefault(adUrl, 1, curAdUrl);
                    webView.reload();

                    break;
                }

                // Both URLs are non-empty here.
                if (!StrUtils.isEqual(currentAdUrl, adUrl)) {
                    setShouldShow(true);
                    registerAdWebviewDefault(adUrl, 1, curAdUrl);
                    webView.reload();
                }
            } while (false);
        }
    }

    @Override
    public void onItemAdded(IX5WebHistoryItem item) {
        if (!isEnabled() || item == null) {
            return;
        }
        String originalUrl = item.getOriginalUrl();

        if (TextUtils.isEmpty(originalUrl)) return;

        do {
            // E.g. onItemUpdated with A, then onItemAdded with B removes A's mapping; if B equals
            // A the mapping stays.
            if (TextUtils.isEmpty(lastOriginalUrl)) {
                break;
            }
            if (!StrUtils.isEqual(lastOriginalUrl, originalUrl)) {
                adUrlMap.remove(lastOriginalUrl.toLowerCase());
            }
        } while (false);
        // Cleared so an updated URL is considered by one added item only.
        lastOriginalUrl = null;

        String adUrl = adUrlMap.get(originalUrl.toLowerCase());
        // Hides when the new page has no mapped ad; a mapped ad leaves the show flag unchanged.
        if (TextUtils.isEmpty(adUrl)) {
            setShouldShow(false);
        }
    }

    @Override
    public void onItemUpdated(IX5WebHistoryItem item) {
        if (!isEnabled() || item == null) {
            return;
        }

        String originalUrl = item.getOriginalUrl();
        if (!TextUtils.isEmpty(originalUrl)) {
            lastOriginalUrl = originalUrl;
        }
    }

    @Override
    public void onItemRemoved(IX5WebHistoryItem item) {
        if (!isEnabled() || item == null) {
            return;
        }

        String originalUrl = item.getOriginalUrl();
        if (!TextUtils.isEmpty(originalUrl)) {
            // The show flag follows whether the removed item's URL still has a mapping.
            String adUrl = adUrlMap.get(originalUrl.toLowerCase());
            if (TextUtils.isEmpty(adUrl)) {
                setShouldShow(false);
            } else {
                setShouldShow(true);
            }
        }
    }

    public boolean isSnapshotBlocked(String url) {
        boolean result = false;

        do {
            if (TextUtils.isEmpty(url)) {
                break;
            }

            // Evaluating isEnabled here may trigger the lazy config read.
            result = isEnabled() && adUrlMap.containsKey(url.toLowerCase());
        } while (false);

        return result;
    }

    public boolean registerAdWebviewWithType(String url, int delayedTime, int injectType, String startUrl) {
        do {
            // Registration must succeed before the show call; either failing returns false.
            if (!registerAdWebview(url, delayedTime, injectType, startUrl)) {
                break;
            }

            if (!setShouldShow(true)) {
                break;
            }

            return true;
        } while (false);

        return false;
    }

    public boolean registerAdWebviewDefault(String url, int injectType, String startUrl) {
        // Uses a delay of 0.
        return registerAdWebviewWithType(url, 0, injectType, startUrl);
    }

    public void disableAdWebview() {
        // Stays disabled until resetAdWebview; the hide call still goes out because
        // invokeProxyMethod does not check isEnabled.
        enabledState = 0;

        setShouldShow(false);
    }

    public boolean isEnabled() {
        if (enabledState == -1) {
            // Cached after the first read, so config changes are ignored until enabledState
            // returns to -1.
            enabledState = MiniQbConfig.getInstance().isSecondaryWebviewEnabled() ? 1 : 0;
        }

        return enabledState == 1;
    }

    public void resetAdWebview() {
        enabledState = -1;
        adUrlMap.clear();
        // clearAdInfo calls isEnabled, so config is re-read immediately; if it reports disabled,
        // neither the clear call nor the currentAdUrl reset happens.
        clearAdInfo();
    }

    public boolean clearAdInfo() {
        boolean result = false;
        do {
            if (!isEnabled()) {
                break;
            }

            result = invokeProxyMethod(proxyClassName, clearInfoMethodName, new Class<?>[0]);
            // Cleared whether or not the reflective clear succeeded.
            currentAdUrl = null;
        } while (false);

        return result;
    }
}
