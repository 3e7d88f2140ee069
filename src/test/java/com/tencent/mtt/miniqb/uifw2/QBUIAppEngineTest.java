/*
 * Checks that QBUIAppEngine.switchDayMode repaints skinned views found below a plain root layout.
 * A QBFrameLayout whose background comes from a named theme colour draws white in day mode, a
 * colour with a red channel strictly between 96 and 160 at night, and white again once day mode
 * returns. Colours are read by drawing the item into a bitmap and sampling its centre pixel.
 */
package com.tencent.mtt.miniqb.uifw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QBUIAppEngineTest {

    @After
    public void backToDay() {
        // The day flag is static and shared, so it is reset even when the test fails, keeping
        // later tests in day mode.
        QBUIAppEngine.sIsDayMode = true;
    }

    /**
     * Needs a laid-out view: with a width or height of 0, createBitmap throws. For the 40 by 40
     * item, the sampled pixel is (20, 20).
     */
    private static int centerColor(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void nightModeRepaintsSkinnedChildrenDarkerAndDayModeRestoresThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme colours are looked up in the resource package under the install path set for
        // the run.
        ResourceUtil.init(activity, System.getProperty("miniqb.installPath") + "/miniqbres.apk");
        // A plain layout at the top, as the browser window's root is; the switch finds the skinned
        // views below it.
        FrameLayout root = new FrameLayout(activity);
        QBLinearLayout list = new QBLinearLayout(activity);
        root.addView(list, new ViewGroup.LayoutParams(40, 40));
        QBFrameLayout item = new QBFrameLayout(activity);
        // A white background from the colour named theme_common_color_d2.
        item.getSkinHelper().setStateBackgrounds(SkinHelper.undefinedValue, "theme_common_color_d2",
                SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue, 255);
        list.addView(item, new ViewGroup.LayoutParams(40, 40));
        // Without this, the views keep a size of 0 and centerColor cannot draw them.
        root.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 40, 40);
        int day = centerColor(item);
        assertEquals(Color.WHITE, day);

        QBUIAppEngine.getInstance().switchDayMode(false, root);
        int night = centerColor(item);
        // The hex colour in the message shows the actual night colour when the range check fails.
        assertTrue("night colour " + Integer.toHexString(night), Color.red(night) < 160 && Color.red(night) > 96);

        QBUIAppEngine.getInstance().switchDayMode(true, root);
        assertEquals(Color.WHITE, centerColor(item));
    }
}
