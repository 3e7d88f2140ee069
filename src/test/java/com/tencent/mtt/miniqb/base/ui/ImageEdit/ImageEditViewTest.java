/*
 * Drives ImageEditView in a 320 x 480 activity window to check its text stickers. A control opens
 * a TextEditorView child, confirming saves the text as a sticker, a tap on the sticker reopens the
 * editor with its text, and dragging the sticker to the bottom removes it. Views are found by id
 * with a depth-first search, and every touch is followed by a new layout so that children added or
 * removed by it get bounds.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.panel.TextEditorView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditViewTest {

    /**
     * Searches depth-first, checking v before its children; returns null when no view has the id.
     */
    private static View find(View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), id);
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * Looks only at direct children, so it returns null once the editor has been removed from the
     * view.
     */
    private static TextEditorView editor(ImageEditView v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i) instanceof TextEditorView) return (TextEditorView) v.getChildAt(i);
        }
        return null;
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 480);
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Measures and lays out again after each event, so the next event hits views placed by the
        // previous one.
        layout(v);
    }

    @Test
    public void textStickerIsAddedEditedByTapAndDroppedOnTheDeleteBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resources come from miniqbres.apk under the path named by the miniqb.installPath
        // property.
        ResourceUtil.init(activity, System.getProperty("miniqb.installPath") + "/miniqbres.apk");
        // A square bitmap in a taller view; the sticker's place is checked only through taps at
        // the view's centre, 160, 240.
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        ImageEditView view = new ImageEditView(activity, bitmap);
        activity.setContentView(view);
        layout(view);

        // After this click a TextEditorView child exists, because the next line reads its
        // EditText.
        find(view, -2802).performClick();
        ((EditText) find(editor(view), -2548)).setText("你好");
        // Confirming with this control keeps the text as a sticker and removes the editor.
        find(editor(view), -2549).performClick();
        assertNull(editor(view));

        // A tap on the sticker in the middle opens it again; Cancel keeps it unchanged.
        touch(view, MotionEvent.ACTION_DOWN, 160, 240);
        touch(view, MotionEvent.ACTION_UP, 160, 240);
        assertEquals("你好", ((EditText) find(editor(view), -2548)).getText().toString());
        find(editor(view), -2550).performClick();
        assertNull(editor(view));

        // Dragged onto the delete bar at the bottom, it is gone: a tap there opens nothing.
        touch(view, MotionEvent.ACTION_DOWN, 160, 240);
        // Moves in two steps from the centre down to y 470, which is 10 px above the bottom of the
        // 480 px view.
        touch(view, MotionEvent.ACTION_MOVE, 160, 300);
        touch(view, MotionEvent.ACTION_MOVE, 160, 470);
        touch(view, MotionEvent.ACTION_MOVE, 160, 470);
        touch(view, MotionEvent.ACTION_UP, 160, 470);
        // A tap where the sticker was dropped must not reopen the editor.
        touch(view, MotionEvent.ACTION_DOWN, 160, 470);
        touch(view, MotionEvent.ACTION_UP, 160, 470);
        // A tap at the centre, where the sticker first sat, opens nothing either.
        touch(view, MotionEvent.ACTION_DOWN, 160, 240);
        touch(view, MotionEvent.ACTION_UP, 160, 240);
        assertNull(editor(view));
    }
}
