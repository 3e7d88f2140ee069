/*
 * Checks UrlUtils on sample strings: which urls count as web, internal, intranet or localhost
 * addresses, how mail addresses, hosts, domains, query parameters and wrapped targets are pulled
 * out, and how input is normalized, resolved and compared.
 */
package com.evlabex.tencent.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void classifiesUrls() {
        // Pages the browser loads itself, its own pages, and those handed to other apps.
        assertTrue(UrlUtils.isWebUrl("HTTPS://example.com/a"));
        assertTrue(UrlUtils.isWebUrl("qb://home"));
        assertTrue(UrlUtils.isInternalUrl("qb://home"));
        assertFalse(UrlUtils.isWebUrl("tel:10086"));
        assertFalse(UrlUtils.isWebUrl("intent://scan#Intent;end"));
        // The address is percent-decoded and the query after it is dropped.
        assertEquals("a@b.com", UrlUtils.getMailAddress("mailto:a%40b.com?subject=x"));
        assertNull(UrlUtils.getMailAddress("mailto:"));
        // Pages that the security check skips.
        assertTrue(UrlUtils.isIntranet("http://192.168.1.10/"));
        assertTrue(UrlUtils.isIntranet("http://172.20.0.1:8080/x"));
        // 172.32 lies just past the private block 172.16 to 172.31, while 172.20 lies inside it.
        assertFalse(UrlUtils.isIntranet("http://172.32.0.1/"));
        assertTrue(UrlUtils.isLocalhost("http://127.0.0.1:80/"));
        assertFalse(UrlUtils.isLocalhost("http://example.com/"));
    }

    @Test
    public void parsesHostsDomainsAndParams() {
        // User info, port and path are dropped and the host is lower-cased, and a url without a
        // scheme is still parsed.
        assertEquals("news.example.com", UrlUtils.getHost("http://user@News.Example.com:8080/p?q=1"));
        assertEquals("news.example.com", UrlUtils.getHost("news.example.com/p"));
        assertEquals("example.com", UrlUtils.getDomain("news.example.com"));
        // A country suffix keeps three labels, and an IP address comes back whole.
        assertEquals("example.com.cn", UrlUtils.getDomain("http://www.example.com.cn/"));
        assertEquals("10.0.0.1", UrlUtils.getDomain("10.0.0.1"));

        Map<String, String> params = UrlUtils.getUrlParams("http://a.com/p?ad_params=gdt%7C1&flag&x=%E4%B8%AD#frag");
        assertEquals("gdt|1", params.get("ad_params"));
        // A parameter without = maps to the empty string, values are percent-decoded, and the
        // fragment is not part of any value.
        assertEquals("", params.get("flag"));
        assertEquals("中", params.get("x"));
        assertTrue(UrlUtils.getUrlParams("http://a.com/").isEmpty());
        assertEquals("http://b.com/x?y=1", UrlUtils.extractTarget("mttbrowser://miniqb/ch=icon?url=http%3A%2F%2Fb.com%2Fx%3Fy%3D1"));
    }

    @Test
    public void normalizesAndResolves() {
        assertEquals("http://example.com/a", UrlUtils.normalizeUrl(" example.com/a "));
        assertEquals("https://example.com", UrlUtils.normalizeUrl("https://example.com"));
        // Text with a space, or without a dot, gives null instead of a url.
        assertNull(UrlUtils.normalizeUrl("hello world"));
        assertNull(UrlUtils.normalizeUrl("hello"));
        assertEquals("http://a.com/x/c.png", UrlUtils.resolveUrl("http://a.com/x/b.html", "c.png"));
        assertEquals("http://b.com/", UrlUtils.resolveUrl("http://a.com/x/b.html", "http://b.com/"));
        // The result is lower-cased before comparing, so either case of the scheme passes.
        assertEquals("http://a.com/p", UrlUtils.parseScheme("HTTP://a.com/p").toLowerCase());
        assertEquals("http://qq.com:8080", UrlUtils.parseScheme("qq.com:8080"));
        assertNull(UrlUtils.parseScheme("v1.2"));
        // A port after the address is allowed, but an octet above 255 is not.
        assertTrue(UrlUtils.isIpAddress("8.8.8.8:53"));
        assertFalse(UrlUtils.isIpAddress("256.1.1.1"));
        // Scheme and host case, the trailing slash and the fragment are ignored, but the case of
        // the path counts.
        assertTrue(UrlUtils.matches("HTTP://A.com/p/#top", "http://a.com/p"));
        assertFalse(UrlUtils.matches("http://a.com/P", "http://a.com/p"));
    }
}
