/*
 * Shows the geolocation prompt for a fixed origin and checks which answer each way of closing it
 * sends to the callback. The callback writes each answer as "origin allow retain" into a list, so
 * the list's string form shows the calls in order. Clicking either button answers with retain
 * true; cancelling answers deny with retain false.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import static com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogsTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeolocationPermissionPromptTest {
    private Activity activity;
    private final List<String> answers = new ArrayList<String>();
    private final GeolocationPermissionsCallback callback = new GeolocationPermissionsCallback() {
        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            answers.add(origin + " " + allow + " " + retain);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtil.init(activity, System.getProperty("miniqb.installPath") + "/miniqbres.apk");
        // Besides being passed to the prompt call, the activity is also handed to MidPageHolder
        // before any prompt is shown.
        MidPageHolder.getInstance().setActivity(activity);
    }

    /**
     * Shows the prompt, runs the posted main-thread work, and checks the title and the message
     * that quotes the origin in full. It then returns the newest dialog.
     */
    private Dialog prompt() {
        GeolocationPermissionPrompt.showGeolocationPrompt(activity, "https://map.example.com", callback);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "地理位置授权"));
        assertNotNull(findText(dialog.getWindow().getDecorView(), "“https://map.example.com”想要获取您的地理位置"));
        return dialog;
    }

    @Test
    public void allowAndDenyAreRememberedAndCloseThePrompt() {
        Dialog dialog = prompt();
        findText(dialog.getWindow().getDecorView(), "允许").performClick();
        // The button click dismisses the dialog at once, without idling the looper.
        assertFalse(dialog.isShowing());
        dialog = prompt();
        findText(dialog.getWindow().getDecorView(), "拒绝").performClick();
        assertEquals("[https://map.example.com true true, https://map.example.com false true]", answers.toString());
    }

    @Test
    public void cancellingDeniesOnceWithoutRemembering() {
        Dialog dialog = prompt();
        // cancel takes the dialog's cancel path rather than a button. The idle then runs any work
        // it posts before answers is read.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[https://map.example.com false false]", answers.toString());
    }
}
