/*
 * Checks ModuleContainer against an activity. Opening with 5 returns -1 and reports -4 to the
 * callback at once. Opening with 1 returns 1, reports 0 later, shows a dialog holding one module
 * view, and a back press there removes that view while the dialog stays open.
 */
package com.tencent.mtt.miniqb.base.ui.Framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleContainerTest {

    @Test
    public void loadsThePluginModuleIntoADialogAndBackClosesTheModuleFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> results = new ArrayList<>();
        ValueCallback<Integer> callback = new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer value) {
                results.add(value);
            }
        };
        ModuleContainer container = new ModuleContainer(activity);
        // The -1 return and the -4 callback both happen before openContainer returns, since
        // results is checked straight after the call.
        assertEquals(-1, container.openContainer(5, new Bundle(), callback));
        assertEquals(List.of(-4), results);

        results.clear();
        assertEquals(1, container.openContainer(1, new Bundle(), callback));
        // Polls up to 100 times at 50 ms: the sleep gives the load time to run, and idling the
        // main looper delivers its result to the callback.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(0), results);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, container.getContain().getChildCount());

        // Back is sent to the dialog; the module's view leaves the container first and the dialog
        // stays up.
        dialog.onBackPressed();
        assertEquals(0, container.getContain().getChildCount());
        assertTrue(dialog.isShowing());
    }
}
