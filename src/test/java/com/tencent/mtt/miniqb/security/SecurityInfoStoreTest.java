package com.tencent.mtt.miniqb.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityInfoStoreTest {

    private static ContentValues row(String url, String extend) {
        ContentValues cv = new ContentValues();
        cv.put(SecurityDbHelper.COL_URL, url);
        cv.put(SecurityDbHelper.COL_EXTEND, extend);
        return cv;
    }

    @Test
    public void storesUpdatesAndListsSecurityInfo() throws Exception {
        SecurityDbHelper helper = new SecurityDbHelper(RuntimeEnvironment.getApplication(), null);
        // Opened once here, so that loading SQLite does not eat into queryAll's 2 s wait.
        helper.openDatabase();
        SecurityInfoStore store = new SecurityInfoStore(helper);
        store.insert(row("http://a.com/", "1|x"));
        store.insert(row("http://b.com/", ""));
        store.update(row("http://a.com/", "2|y"));

        ArrayList<ContentValues> all = store.queryAll();
        // Rows with an empty extend are left out of the list.
        assertEquals(1, all.size());
        assertEquals("http://a.com/", all.get(0).getAsString(SecurityController.urlKey));
        assertEquals("2|y", all.get(0).getAsString(SecurityController.extendKey));
        assertTrue(store.contains("http://b.com/"));
        assertFalse(store.contains("http://c.com/"));
    }
}
