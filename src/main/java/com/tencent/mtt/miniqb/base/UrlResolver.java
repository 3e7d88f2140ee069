package com.tencent.mtt.miniqb.base;

import com.evlabex.tencent.common.utils.UrlUtils;

/**
 * Resolves the address a download is requested from: a scheme is added to a bare host and the
 * fragment, which is never sent to the server, is dropped. An address that cannot be resolved
 * comes back as given.
 */
public class UrlResolver {
    private static UrlResolver instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized UrlResolver getInstance() {
        if (instance == null) {
            instance = new UrlResolver();
        }
        return instance;
    }

    public String resolve(String url) {
        String normalized = UrlUtils.normalizeUrl(url);
        // When normalizeUrl gives null, prepareUrl is skipped and the input is returned unchanged.
        return normalized == null ? url : UrlUtils.prepareUrl(normalized);
    }
}
