/*
 * Tests IMGView's graffiti and crop modes on a 100 x 50 bitmap laid out in a 100 x 100 view,
 * reading every result from getEditedBitmap. Strokes are painted into the image under the touch
 * and undone newest first. Dragging the crop frame's edge trims the image, a quarter turn swaps
 * its width and height, and cancelCrop drops a pending turn.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.core.EditMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGViewTest {
    /**
     * All colours are opaque ARGB; PAINT is only compared back against the edited pixels.
     */
    private static final int RED = 0xffff0000, GREEN = 0xff00ff00, WHITE = 0xffffffff, PAINT = -189680;

    /** A view of 100 x 100 px showing a 100 x 50 image: red on the left, green on the right. */
    private static IMGView editor() {
        Bitmap b = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        Paint p = new Paint();
        p.setColor(GREEN);
        // Fills image columns 50 to 99 with green and leaves columns 0 to 49 red.
        new Canvas(b).drawRect(50, 0, 100, 50, p);
        IMGView view = new IMGView(RuntimeEnvironment.getApplication());
        view.setBitmap(b);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // An exact 100 x 100 measure and layout fix the view's size, so the 100 x 50 image fits
        // the full width with (100 - 50) / 2 = 25 px above and below.
        view.layout(0, 0, 100, 100);
        return view;
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // A single move jumps straight to the end point, so each drag is one straight segment; the
        // down time is 0 and the events are 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void strokesAreDrawnIntoTheImageAndUndoneOneByOne() {
        IMGView view = editor();
        view.setMode(EditMode.GRAFFITI);
        view.setPaintColor(PAINT);
        // The image sits 25 px down in the view: y 40 is row 15 of the image.
        drag(view, 10, 40, 90, 40);
        view.setPaintColor(WHITE);
        // y 60 is image row 35, so at x 70 this white stroke crosses the green half.
        drag(view, 10, 60, 90, 60);
        Bitmap out = view.getEditedBitmap();
        assertEquals(PAINT, out.getPixel(30, 15));
        assertEquals(WHITE, out.getPixel(70, 35));

        // Undo removes only the newest stroke: the white one goes and the green beneath it
        // returns, while the first stroke stays.
        view.undoGraffiti();
        out = view.getEditedBitmap();
        assertEquals(PAINT, out.getPixel(30, 15));
        assertEquals(GREEN, out.getPixel(70, 35));
        // A second undo removes the first stroke as well, bringing back the original red.
        view.undoGraffiti();
        assertEquals(RED, view.getEditedBitmap().getPixel(30, 15));
    }

    @Test
    public void cropCutsTheDraggedFrameAndRotates() {
        IMGView view = editor();
        // The 100 px wide image shown at 0.85 is 85 px wide, centred in the 100 px view, which
        // leaves 7.5 px on each side.
        view.setMode(EditMode.CROP);
        // While cropping the image is shown at 0.85: the frame's left edge is at x 7.5, and
        // moving it 42.5 px right cuts 50 image px, the red half.
        drag(view, 8, 30, 50.5f, 30);
        view.applyCrop();
        assertEquals(EditMode.NONE, view.getMode());
        Bitmap out = view.getEditedBitmap();
        // 100 image px minus the 50 cut leaves 50, the height stays at 50, and all of it comes
        // from the green half.
        assertEquals(50, out.getWidth());
        assertEquals(50, out.getHeight());
        assertEquals(GREEN, out.getPixel(10, 10));

        view = editor();
        view.setMode(EditMode.CROP);
        // A turn with no drag keeps the whole image, so the full 100 x 50 becomes 50 x 100.
        view.rotateCrop();
        view.applyCrop();
        out = view.getEditedBitmap();
        // A quarter turn clockwise puts the left (red) half on top.
        assertEquals(50, out.getWidth());
        assertEquals(100, out.getHeight());
        assertEquals(RED, out.getPixel(25, 10));
        assertEquals(GREEN, out.getPixel(25, 90));

        // The new turn is cancelled, so the image keeps the 50 px width from the crop just applied
        // instead of turning to 100.
        view.setMode(EditMode.CROP);
        view.rotateCrop();
        view.cancelCrop();
        assertEquals(50, view.getEditedBitmap().getWidth());
    }
}
