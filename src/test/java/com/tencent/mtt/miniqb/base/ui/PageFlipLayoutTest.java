/*
 * Opens a web page through MidPage, navigates to a second page, then swipes across the toolbar
 * container and checks the URL after each swipe. Every step is followed by three seconds of
 * main-looper time so that posted loads and animations finish. tearDown closes the window so that
 * the launcher's shared state does not reach the next test.
 */
package com.tencent.mtt.miniqb.base.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
 * Swipes over the page flip through the tab's history: right goes back, left goes forward.
 */
@RunWith(RobolectricTestRunner.class)
public class PageFlipLayoutTest {

    @After
    public void tearDown() {
        MiniQbLauncher.getInstance().closeMiniQb();
    }

    private static void idle() {
        // Moves the paused main looper's clock on by 3 s, running everything that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void swipe(View flip, boolean toTheRight) {
        int[] at = new int[2];
        // Uses window coordinates, because the events are dispatched from the root view and pass
        // through every parent down to the flip view.
        flip.getLocationInWindow(at);
        // Starts 60 px in from the edge the swipe moves away from, so ten 20 px steps cover 200 px
        // inside the view; a right swipe runs from at[0] + 60 to at[0] + 260.
        int from = toTheRight ? 60 : flip.getWidth() - 60;
        int step = toTheRight ? 20 : -20;
        int y = at[1] + flip.getHeight() / 2;
        long time = SystemClock.uptimeMillis();
        View root = flip.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move comes 10 ms after the previous one, giving a steady 2 px per ms.
            root.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, at[0] + from + i * step, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, at[0] + from + 10 * step, y, 0));
        idle();
    }

    @Test
    public void swipesGoBackThenForward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()),
                System.getProperty("miniqb.installPath"));
        idle();
        MidPage.startQBWeb(activity, "http://www.example.com/a.html");
        idle();
        // The window is read from the launcher's static field, after startQBWeb has opened it and
        // the looper has run.
        MidPageView window = MiniQbLauncher.midPageView;
        window.navigate("http://news.example.com/b.html");
        idle();
        View flip = (View) window.getToolbarContainer();

        swipe(flip, true);
        assertEquals("http://www.example.com/a.html", window.getCurrentUrl());
        swipe(flip, false);
        assertEquals("http://news.example.com/b.html", window.getCurrentUrl());
    }
}
