/*
 * Tests ToggleSwitch by feeding MotionEvents straight to onTouchEvent and by calling toggle. After
 * each gesture the main looper clock is advanced half a second, so the switch's delayed work
 * finishes before isChecked, the listener log and the thumb position are checked. setUp gives the
 * switch a FrameLayout parent, a listener that appends each reported state to states, and a size
 * of at most 200 by 100 pixels.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToggleSwitchTest {
    private ToggleSwitch toggle;
    /**
     * States passed to the listener, in order; a gesture that leaves the state as it was adds no
     * entry in these tests.
     */
    private final List<Boolean> states = new ArrayList<Boolean>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtil.init(activity, System.getProperty("miniqb.installPath") + "/miniqbres.apk");
        toggle = new ToggleSwitch(activity);
        new FrameLayout(activity).addView(toggle);
        toggle.setOnStateChangeListener(new ToggleSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(View view, boolean checked) {
                states.add(checked);
            }
        });
        toggle.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        toggle.layout(0, 0, toggle.getMeasuredWidth(), toggle.getMeasuredHeight());
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Every event uses the same timestamp for down and event time, y of 5 and no meta state;
        // only the action and x vary. Each event is recycled back to the pool that obtain draws
        // from.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 5, 0);
        toggle.onTouchEvent(event);
        event.recycle();
    }

    private void settle() {
        // Moves the main looper clock forward 500 ms and runs the work that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void tapSwitchesOnAndOffAndTellsTheListener() {
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_UP, 5);
        settle();
        assertTrue(toggle.isChecked());
        toggle.toggle();
        settle();
        assertFalse(toggle.isChecked());
        // The tap and the programmatic toggle each reported to the listener, in order: true, then
        // false.
        assertEquals(2, states.size());
        assertTrue(states.get(0));
        assertFalse(states.get(1));
    }

    @Test
    public void switchWithoutListenerTurnsOnAndOff() {
        // A fresh switch with no listener, never measured or laid out, given a parent as in setUp;
        // touch sends to the field, so the events reach this new switch.
        toggle = new ToggleSwitch(toggle.getContext());
        new FrameLayout(toggle.getContext()).addView(toggle);
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_UP, 5);
        settle();
        assertTrue(toggle.isChecked());
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_UP, 5);
        settle();
        assertFalse(toggle.isChecked());
        // Once the switch is off again, the thumb has no horizontal translation.
        assertEquals(0.0F, toggle.thumbView.getTranslationX(), 0.0F);
    }

    @Test
    public void dragBackToTheStartStaysOffAndSilent() {
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_MOVE, 15);
        // The finger goes out to 15 and comes back, lifting at 6 near the start, so the switch
        // stays off and the listener is not called.
        touch(MotionEvent.ACTION_MOVE, 8);
        touch(MotionEvent.ACTION_UP, 6);
        settle();
        assertFalse(toggle.isChecked());
        assertTrue(states.isEmpty());
        // A drag past the middle snaps on.
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_UP, 41);
        settle();
        assertTrue(toggle.isChecked());
        // Only the drag that turned the switch on was reported.
        assertEquals(1, states.size());
    }
}
