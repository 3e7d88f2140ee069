package com.tencent.mtt.miniqb.base.ui.suggest;

import com.evlabex.tencent.common.utils.StrUtils;
import com.evlabex.tencent.common.utils.UrlUtils;

public class SuggestionItem {

    public int type = 0;
    public String name = null;
    public int category = 0;
    public Object payload = null;

    public String   title    = null;
    public String   subtitle = null;
    public int      priority = -1;
    public String url = null;
    public String rawUrl = null;
    public String host = null;
    public String domain = null;

    public int rank = 0;
    public String icon = null;
    public String tag = "";

    public SuggestionItem() {
        super();
    }

    /**
     * rawUrl goes through setUrl, which fills rawUrl, host and domain.
     */
    public SuggestionItem(String url, String rawUrl, int rank) {
        this.url = url;
        this.rank = rank;
        setUrl(rawUrl);
    }

    public static String extractRootDomain(String url) {
        String subdomain = UrlUtils.getHost(url);
        String server = null;
        if (subdomain != null && !"".equals(subdomain)) {
            // 46 is the '.' character.
            int lastDotIndex = subdomain.lastIndexOf(46);
            if (-1 != lastDotIndex) {
                int end = subdomain.length();
                server = subdomain.substring(lastDotIndex + 1, end);
                subdomain = subdomain.substring(0, lastDotIndex);
                if (null != server && (server.equalsIgnoreCase("cn") || server.equalsIgnoreCase("hk"))) {
                    lastDotIndex = subdomain.lastIndexOf(46);
                    if (-1 != lastDotIndex) {
                        int begin = lastDotIndex + 1;
                        end = subdomain.length();
                        String suffix = subdomain.substring(begin, end);
                        if (null != suffix && suffix.length() > 0 && (suffix.equalsIgnoreCase("com") || suffix.equalsIgnoreCase("edu") || suffix.equalsIgnoreCase("gov"))) {
                            server = suffix + '.' + server;
                            subdomain = subdomain.substring(0, lastDotIndex);
                        }
                    }
                }

                lastDotIndex = subdomain.lastIndexOf(46);
                if (-1 != lastDotIndex) {
                    int begin = lastDotIndex + 1;
                    end = subdomain.length();
                    subdomain = subdomain.substring(begin, end);
                }

                if (null != subdomain && subdomain.length() > 0) {
                    subdomain = subdomain + '.' + server;
                    return subdomain;
                }
            }
        }

        return null;
    }

    public void setUrl(String url) {
        rawUrl = url;
        if (!StrUtils.isEmpty(url)) {
            host = UrlUtils.getHost(url);
            domain = extractRootDomain(url);
        }
    }

    public boolean isInternal() {
        // && binds before ||: the item is internal when type is positive with a non-empty name, or
        // when hasPayload holds.
        return type > 0 && !StrUtils.isEmpty(name) || hasPayload();
    }

    public boolean hasPayload() {
        return category > 0 && null != payload;
    }

    public boolean startsWithHost(String urlOrDomain) {
        // Case-sensitive prefix test on the url field; false when url is empty.
        return !StrUtils.isEmpty(url) ? url.startsWith(urlOrDomain) : false;
    }

    private String stripPrefix(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("www.") ? url.substring(4) : (lower.startsWith("wap.") ? url.substring(4) : (lower.startsWith("3g.") ? url.substring(3) : (lower.startsWith("m.") ? url.substring(2) : null)));
    }

    private boolean matchesHost(String urlOrDomain) {
        if (!StrUtils.isEmpty(urlOrDomain)) {
            // Internal items match only by a substring of url. Other items match by a prefix of
            // host or domain, then by a substring of url; all tests are case-sensitive.
            if (isInternal()) {
                return null != this.url ? this.url.contains(urlOrDomain) : false;
            } else {
                if (null != host && host.startsWith(urlOrDomain))
                    return true;

                if (null != domain && domain.startsWith(urlOrDomain))
                    return true;

                return null != url ? url.contains(urlOrDomain) : false;
            }
        }

        return false;
    }

    public boolean matchesUrl(String sUrl) {
        if (!StrUtils.isEmpty(sUrl)) {
            if (matchesHost(sUrl))
                return true;

            // For example, "m.example" is first tried as typed, then as "example".
            String part = stripPrefix(sUrl);
            if (!StrUtils.isEmpty(part)) {
                return matchesHost(part);
            }
        }

        return false;
    }
}
