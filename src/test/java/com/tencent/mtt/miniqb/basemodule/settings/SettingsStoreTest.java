/*
 * Exercises the per-domain ad block counter of the SettingsStore singleton, which needs AppContext
 * to be initialised first. An empty domain reads -1 and an unknown domain reads 0. Clearing the
 * records zeroes the counts, while the user's ad block switches keep their values.
 */
package com.tencent.mtt.miniqb.basemodule.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.miniqb.basemodule.config.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void countsAdBlocksPerDomain() {
        AppContext.init(RuntimeEnvironment.getApplication());
        SettingsStore store = SettingsStore.getInstance();

        assertEquals(-1, store.getAdBlockCount(""));
        assertEquals(0, store.getAdBlockCount("news.example.com"));
        // The host is stored with mixed case yet still matches the lowercase host read back below.
        store.setAdBlockCount("News.Example.COM", 3);
        // Every host of one domain shares the count.
        assertEquals(3, store.getAdBlockCount("www.example.com"));
        assertEquals(0, store.getAdBlockCount("example.org"));

        store.setAbBlockEnabledByUser(false);
        store.clearAdBlockRecords();
        assertEquals(0, store.getAdBlockCount("www.example.com"));
        // Clearing the counts leaves the other settings.
        assertEquals(false, store.isAbBlockEnabledByUser());
        assertTrue(store.isAbBlockShowResultEnabledByUser());
    }
}
