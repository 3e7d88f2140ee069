/*
 * Starts a window on one page, loads a second page in the same tab, and clicks the toolbar's
 * buttons by view id. Button 100 must take the tab back to the first URL and 101 forward to the
 * second. Button 104 must show the bottom menu on one click and hide it on the next. Every click
 * is followed by a one-second idle of the main looper, so the posted navigation or menu work runs
 * before the assertion. tearDown closes the window, which the launcher holds statically.
 */
package com.tencent.mtt.miniqb.base.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dalvik.system.DexClassLoader;

/**
 * The window's bottom bar: back and forward walk the tab's history, menu opens and closes the
 * bottom menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MidPageToolbarTest {
    private static final String FIRST = "http://www.example.com/first.html";
    private static final String SECOND = "http://www.example.com/second.html";

    @After
    public void tearDown() {
        MiniQbLauncher.getInstance().closeMiniQb();
    }

    /**
     * Runs the main-looper work queued within one second of simulated time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void buttonsWalkTheHistoryAndToggleTheMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()),
                System.getProperty("miniqb.installPath"));
        idle();
        MidPage.startQBWeb(activity, FIRST);
        idle();
        MiniQbWebView tab = MiniQbLauncher.getInstance().getWebManager().getCurrentTab();
        // Loading a second URL into the current tab gives it a history entry to go back from.
        tab.loadUrl(SECOND);
        idle();

        MidPageToolbar toolbar = MiniQbLauncher.midPageView.getToolbar();
        toolbar.findViewById(100).performClick();
        idle();
        assertEquals(FIRST, tab.getUrl());
        toolbar.findViewById(101).performClick();
        idle();
        assertEquals(SECOND, tab.getUrl());

        toolbar.findViewById(104).performClick();
        idle();
        assertTrue(BrowserMenu.isShowing());
        toolbar.findViewById(104).performClick();
        idle();
        assertFalse(BrowserMenu.isShowing());
    }
}
