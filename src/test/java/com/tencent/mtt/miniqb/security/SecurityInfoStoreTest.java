/*
 * Covers the security store and the security controller. The first test writes rows through
 * SecurityInfoStore over a SecurityDbHelper and reads them back. The second shows that a
 * navigation check started while no activity is held still hands its result to listeners
 * registered on SecurityChecker. That test resets static state shared across tests (the held
 * activity, the controller and its store) before it starts, and releases the controller when it
 * ends.
 */
package com.tencent.mtt.miniqb.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.download.business.SecurityChecker;
import com.tencent.tbs.x5core.SmttService;
import com.tencent.tbs.x5core.SmttServiceFactory;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import dalvik.system.DexClassLoader;

@RunWith(RobolectricTestRunner.class)
public class SecurityInfoStoreTest {

    /**
     * Fills only the url and extend columns, the two that the store's methods are checked on.
     */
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
        // Replaces a.com's extend, so the list must show "2|y", not "1|x".
        store.update(row("http://a.com/", "2|y"));

        ArrayList<ContentValues> all = store.queryAll();
        // Rows with an empty extend are left out of the list.
        assertEquals(1, all.size());
        assertEquals("http://a.com/", all.get(0).getAsString(SecurityController.urlKey));
        assertEquals("2|y", all.get(0).getAsString(SecurityController.extendKey));
        // b.com is still stored, even though queryAll leaves it out.
        assertTrue(store.contains("http://b.com/"));
        assertFalse(store.contains("http://c.com/"));
    }

    @Test
    public void navigationCheckedBeforeAnyActivityStillReachesTheListeners() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(activity.getApplicationContext(), new DexClassLoader("", activity.getCacheDir().getPath(), null,
                getClass().getClassLoader()), System.getProperty("miniqb.installPath"));
        // The host service stand-in is made once per run; it reads this test's preferences.
        ((SmttService) SmttServiceFactory.getSmttService((byte) 1)).setContext(activity);
        // commit writes the preference at once, so the value is in place before the check runs.
        activity.getSharedPreferences("miniqb_host_service", Context.MODE_PRIVATE).edit()
                .putInt("int_ANDROID_MINIQB_ENABLE_SECURITY_CHECK", 1).commit();
        // The controller is made while no activity is held, so it has no store.
        MidPageHolder.getInstance().clearActivity();
        SecurityController.release();
        // Release and a null store make getInstance below build a fresh controller while no
        // activity is held.
        SecurityController.store = null;
        // A one-element array lets the anonymous listener hand its result out, since a captured
        // local must be effectively final.
        final SecurityChecker.SecurityInfo[] result = new SecurityChecker.SecurityInfo[1];
        SecurityChecker.SecurityCallback listener = new SecurityChecker.SecurityCallback() {
            @Override
            public void onResult(SecurityChecker.SecurityInfo info, boolean hasNetwork) {
                result[0] = info;
            }

            @Override
            public void onFailure() {
            }
        };
        // Added before the navigation is handled, so an early result still reaches it.
        SecurityChecker.getInstance().addListener(listener);
        try {
            SecurityController.getInstance().handleNavigation("http://phishing.example/", SecurityController.triggerType);
            // Waits up to 100 rounds of 50 ms, about five seconds, running main-thread work each
            // round, because the result arrives on the main thread.
            for (int i = 0; i < 100 && result[0] == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(result[0]);
            assertEquals(2, result[0].securityLevel);
        } finally {
            // Removing the listener and releasing the controller keeps this test's state out of
            // later tests.
            SecurityChecker.getInstance().removeListener(listener);
            SecurityController.release();
        }
    }
}
