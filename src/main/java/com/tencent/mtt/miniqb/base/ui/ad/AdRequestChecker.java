/*
 * Decides whether an ad bubble should be requested for a page URL. It needs an activity from
 * MidPageHolder and the ad push switch in MiniQbConfig. It then fetches a domain list from
 * QbConfigBridge using adPositionId and matches the URL's host against it. Entries without '*'
 * match by prefix, and entries with '*' are compared label by label. The method returns false when
 * a precondition fails or no entry matches.
 */
package com.tencent.mtt.miniqb.base.ui.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.QbConfigBridge;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class AdRequestChecker {
    public static String adTag = "ADPush";
    /**
     * Key passed to getDomainList to fetch the configured domains.
     */
    public static int adPositionId = 195;
    public static String bubbleUrl = "http://portal.example/bubble/index/";
    public static String bubbleBackupUrl = "http://staging.portal.example/bubble/index";

    private static AdRequestChecker instance = null;

    public static boolean shouldRequestAd(String url) {
        boolean isNeedRequestAD = false;
        Activity activity = MidPageHolder.getInstance().getActivity();
        if (activity != null && MiniQbConfig.getInstance(activity).isAllowAdPushEnabled()) {
            if (!TextUtils.isEmpty(url)) {
                String urlHost = UrlUtils.getHost(url);
                if (!TextUtils.isEmpty(urlHost)) {
                    // Host labels, e.g. "v.qq.com" gives ["v", "qq", "com"]; only the wildcard
                    // branch compares against them.
                    String[] urls = urlHost.split("\\.");
                    if (urls.length > 0) {
                        String[] hosts = new String[]{"mp.weixin.qq.com", "v.html5.qq.com", "v.qq.com", "view.inews.qq.com", "h5.qzone.qq.com", "kuaibao.qq.com", "url.ifjing.com", "buluo.qq.com", "ads.portal.example", "info.3g.qq.com", "ti.qq.com", "wen.yt99.com", "m.kugou.com", "m.toutiao.com", "www.northnews.cn"};

                        ArrayList<String> hostsFromConfig = QbConfigBridge.getInstance().getDomainList(adPositionId);

                        // The built-in hosts are used only in the debug environment, and only when
                        // the configured list is null or empty; elsewhere a null list means
                        // nothing can match.
                        if (QbConfigBridge.getInstance().isDebugEnv()) {
                            if (hostsFromConfig == null) hostsFromConfig = new ArrayList<String>();
                            if (hostsFromConfig.size() <= 0) {
                                hostsFromConfig.addAll(Arrays.asList(hosts));
                            }
                        }

                        Logger.logWithChar('m', 2000, "isNeedRequestAD %s", new Object[]{hostsFromConfig});
                        if (hostsFromConfig != null) {
                            hostLoop:
                            for (String host : hostsFromConfig) {
                                if (!TextUtils.isEmpty(host)) {
                                    if (!host.contains("*")) {
                                        // Plain entries match as prefixes of the whole URL or of
                                        // its host, so "v.qq.com" also matches a host such as
                                        // "v.qq.com.cn".
                                        if (url.startsWith(host) || urlHost.startsWith(host)) {
                                            return true;
                                        }
                                    } else {
                                        // wildcard pattern: compare the host labels one by one
                                        String[] hostSplit = UrlUtils.getHost(host).split("\\.");
                                        // Label counts must be equal, so "*.qq.com" matches
                                        // "v.qq.com" (3 labels) but not "a.v.qq.com" (4); each
                                        // label other than '*' must match exactly, and one
                                        // mismatch moves on to the next entry.
                                        if (hostSplit != null && urls.length == hostSplit.length) {
                                            for (int i = 0; i < hostSplit.length; i++) {
                                                if (!"*".equals(hostSplit[i]) && !hostSplit[i].equals(urls[i])) {
                                                    continue hostLoop;
                                                }
                                            }
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Logger.logWithChar('m', 2000, "isNeedRequestAD key is close", new Object[0]);
        }

        // Reached only when a precondition failed or no entry matched.
        return isNeedRequestAD;
    }
}
