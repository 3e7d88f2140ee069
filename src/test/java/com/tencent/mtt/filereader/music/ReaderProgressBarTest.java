/*
 * Checks that ReaderProgressBar turns a drag along its track into a 0 to 100 percentage for its
 * listener, clamping positions past either end, and that updateProgress keeps its first argument
 * as the current progress and floors a negative one at zero.
 */
package com.tencent.mtt.filereader.music;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderProgressBarTest {

    @Test
    public void dragMapsTheTrackToPercentAndClampsAtTheEnds() {
        ReaderProgressBar bar = new ReaderProgressBar(RuntimeEnvironment.getApplication());
        // Records every listener callback in order, so one string comparison checks both the order
        // of the calls and their values.
        final List<String> calls = new ArrayList<String>();
        bar.setOnProgressChangeListener(new ReaderProgressBar.OnProgressChangeListener() {
            public void onStartTrackingTouch(ReaderProgressBar b) {
                calls.add("start");
            }

            public void onProgressChanged(ReaderProgressBar b, int progress) {
                calls.add("" + progress);
            }

            public void onStopTrackingTouch(ReaderProgressBar b) {
                calls.add("stop " + b.getCurrentProgress());
            }
        });
        // A 20 px thumb leaves a 200 px track from x=10 to x=210.
        bar.setDrawables(new ColorDrawable(), new ColorDrawable(), new ColorDrawable(), 20);
        bar.layout(0, 0, 220, 20);
        // Down at x 60 is 50 px into the 200 px track, and 50 / 200 gives 25.
        touch(bar, MotionEvent.ACTION_DOWN, 60);
        // This is far past the track's right end at 210, so the value clamps to 100.
        touch(bar, MotionEvent.ACTION_MOVE, 500);
        // Up at x 160 gives (160 - 10) / 200 = 75, and the stop callback reads the same value back
        // from the bar.
        touch(bar, MotionEvent.ACTION_UP, 160);
        assertEquals("[start, 25, 100, 75, stop 75]", calls.toString());

        bar.updateProgress(150, 300);
        assertEquals(150, bar.getCurrentProgress());
        bar.updateProgress(-5, 300);
        assertEquals(0, bar.getCurrentProgress());
    }

    private static void touch(ReaderProgressBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and y 10 is half the height of the 20 px bar.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }
}
