/*
 * Drives the address bar of a started window through Robolectric. typeIntoTheBar starts the window
 * on a fixed page, taps the bar's edit field and sets text, and each test then acts on what
 * appears in the window. One test clicks a labelled button and checks the URL the window went to.
 * The other waits for the server's words to show in the panel, clicks one row and checks that the
 * field lost focus. tearDown closes the window after every test, because the launcher and its
 * window are static and would otherwise carry into the next test.
 */
package com.tencent.mtt.miniqb.base.ui.suggest;

import static com.tencent.mtt.miniqb.base.ViewTrees.find;
import static com.tencent.mtt.miniqb.base.ViewTrees.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dalvik.system.DexClassLoader;

/**
 * Typing into the window's address bar brings the suggestion server's words into the panel below
 * it; picking one, or going, ends the input.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBarViewTest {

    @After
    public void tearDown() {
        MiniQbLauncher.getInstance().closeMiniQb();
    }

    private ContextMenuEditText typeIntoTheBar(String text) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        // The DexClassLoader gets an empty dex path and the test's own class loader as its parent.
        // The install directory comes from the miniqb.installPath system property.
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()),
                System.getProperty("miniqb.installPath"));
        // Idling the main looper for a second runs the work that init posted before the window is
        // started. The second idle lets the page start settle before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MidPage.startQBWeb(activity, "http://www.example.com/page.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ContextMenuEditText field = find(find(MiniQbLauncher.midPageView, AddressBarView.class), ContextMenuEditText.class);
        assertNotNull(field);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5,5) with the same timestamp act as a tap on the field, so the text
        // below is set as it would be after a user's tap.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        field.setText(text);
        return field;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text. It returns null when
     * none matches, so a caller that clicks the result throws on a miss.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void typedHostWithoutSchemeOpensAsHttp() {
        typeIntoTheBar("www.map.example.com/x");
        findText(MiniQbLauncher.midPageView, "进入").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("http://www.map.example.com/x", MiniQbLauncher.midPageView.getCurrentUrl());
    }

    @Test
    public void typedTextShowsTheServersWords() throws Exception {
        ContextMenuEditText field = typeIntoTheBar("天");
        View window = MiniQbLauncher.midPageView;

        boolean shown = false;
        // Replies come back through other threads. Each of up to 50 rounds therefore sleeps 100 ms
        // of real time and then runs 100 ms of queued main-looper work, which allows about ten
        // seconds in all before the assertion fails.
        for (int i = 0; i < 50 && !shown; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown = showsText(window, "天气预报");
        }
        assertTrue(shown);
        assertTrue(showsText(window, "天气"));

        ((View) findText(window, "天气预报").getParent()).performClick();
        // The click above went to the text's parent, the whole row. After idling, the field must
        // no longer hold focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(field.hasFocus());
    }
}
