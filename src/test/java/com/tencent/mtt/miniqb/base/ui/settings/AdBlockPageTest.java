/*
 * Tests AdBlockPage inside a SettingsDialog. The first test seeds SettingsStore, checks that the
 * page shows the stored filter count, and checks that flipping its switch writes the store and
 * hides a dependent row. The second pulls the page's ScrollContainer past its top and checks that
 * scrollToTopAndNotify brings the offset back to zero and calls its callback within a second of
 * drawn frames.
 */
package com.tencent.mtt.miniqb.base.ui.settings;

import static com.tencent.mtt.miniqb.base.ViewTrees.find;
import static com.tencent.mtt.miniqb.base.ViewTrees.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.base.ui.page.SettingsDialog;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.settings.SettingsStore;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollEndCallback;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ScrollContainer;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ToggleSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdBlockPageTest {

    @Test
    public void pageShowsTheStoredRecordAndItsSwitchWritesTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtil.init(activity, System.getProperty("miniqb.installPath") + "/miniqbres.apk");
        SettingsStore store = SettingsStore.getInstance(activity);
        // Both values are stored before the page is built, so the page shows this state from the
        // start.
        store.setAbBlockEnabledByUser(true);
        store.setAbBlockSuccessCountTotal(7);

        // Opened as the ad-filter toast's action opens it.
        SettingsDialog dialog = new SettingsDialog(activity);
        dialog.show();
        AdBlockPage page = new AdBlockPage(activity);
        dialog.addPage(page);
        ViewGroup content = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
        // The content is the first child of the page's view, and the 7 stored above appears inside
        // the expected text.
        assertTrue(showsText(content, "已为您过滤7条广告"));
        // The row at index 2 is kept so its visibility can be checked after the switch is turned
        // off.
        View resultRow = content.getChildAt(2);

        // Turning the filter off is stored and hides the rows that depend on it.
        ToggleSwitch adBlockSwitch = find(content.getChildAt(0), ToggleSwitch.class);
        adBlockSwitch.toggle();
        // A second of looper time lets any posted store write or visibility change run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(store.isAbBlockEnabledByUser());
        assertEquals(View.GONE, resultRow.getVisibility());
    }

    @Test
    public void pagePulledPastItsTopSpringsBackAndReportsTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtil.init(activity, System.getProperty("miniqb.installPath") + "/miniqbres.apk");
        SettingsDialog dialog = new SettingsDialog(activity);
        dialog.show();
        AdBlockPage page = new AdBlockPage(activity);
        dialog.addPage(page);
        ScrollContainer container = (ScrollContainer) page.getView();
        // Runs whatever show and addPage posted, so the root view has a size before the frame
        // bitmap below is made.
        shadowOf(Looper.getMainLooper()).idle();

        // Pulled 120 pixels down past the top, then sent back as a release there sends it.
        container.setScrollOffset(120);
        // A one-element array lets the anonymous callback set a flag that the test can read.
        final boolean[] ended = {false};
        container.scrollToTopAndNotify(new ScrollEndCallback() {
            @Override
            public void onScrollEnd() {
                ended[0] = true;
            }
        });
        // A second of frames, each drawn from the window's root as the screen draws it.
        View root = container.getRootView();
        // Sized to the root view and reused for every frame.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            // 60 frames of 16 ms cover about 960 ms; the offset must be back at 0 and the callback
            // must have run within them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(frame);
        }
        assertEquals(0, container.getCurrentOffset());
        assertTrue(ended[0]);
    }
}
