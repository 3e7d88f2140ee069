/*
 * Checks prefix matching against the site list bundled in the resource apk, which ResourceUtil
 * must load before SiteListManager is queried. A hit carries the site twice: as url without a
 * scheme, and as rawUrl with a scheme and a trailing slash. A prefix with no match gives null
 * rather than an empty list.
 */
package com.tencent.mtt.miniqb.base.ui.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SiteListManagerTest {

    @Test
    public void matchesTypedPrefixAgainstTheBundledSiteList() {
        ResourceUtil.init(RuntimeEnvironment.getApplication(), System.getProperty("miniqb.installPath") + "/miniqbres.apk");

        ArrayList<SuggestionItem> hits = SiteListManager.getInstance().matchSites("news", 4);
        assertEquals(1, hits.size());
        assertEquals("news.example.com", hits.get(0).url);
        assertEquals("http://news.example.com/", hits.get(0).rawUrl);
        // "www." is stripped before a second try against host and domain.
        assertEquals("m.weather.example.com", SiteListManager.getInstance().matchSites("www.weather", 4).get(0).url);
        assertNull(SiteListManager.getInstance().matchSites("nothing-like-it", 4));
    }
}
