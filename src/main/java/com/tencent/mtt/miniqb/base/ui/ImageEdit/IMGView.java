/*
 * Keeps one bitmap plus three edit lists (graffiti strokes, mosaic strokes and text stickers) and
 * renders them all through drawContent, on screen through matrix and off screen into new bitmaps.
 * Touch points are mapped back through inverse before they are stored, so each edit sits in bitmap
 * pixels whatever the zoom. Stroke widths and text sizes are divided by scale, so they look the
 * same size in dp on screen. In crop mode, touches go to onCropTouch instead, which changes
 * cropRect using fitMatrix alone. updateMatrix must run after any change of bitmap, mode, rotation
 * or view size, because scale, matrix and inverse all come from it.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.core.EditMode;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.CropListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.EditEventListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.GestureListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.ViewStateListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.panel.TextEditorView;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.util.EditStyle;

import java.util.ArrayList;

/**
 * The editing canvas under ImageEditView's controls. Strokes, mosaic and text stickers are kept in
 * the bitmap's own coordinates, so getEditedBitmap renders them at full resolution. Crop works on
 * the rotated image and, once confirmed, flattens every edit into the new bitmap.
 */
public class IMGView extends View {

    /**
     * path is in bitmap coordinates and width is in bitmap pixels. color is only used for
     * graffiti, because mosaic strokes paint through the mosaic shader.
     */
    private static class Stroke {
        final Path path = new Path();
        int color;
        float width;
    }

    /**
     * x and y give the centre of the text block in bitmap coordinates. textSize is in bitmap
     * pixels and is fixed when the sticker is created.
     */
    private static class Sticker {
        EditStyle style;
        float x;
        float y;
        float textSize;
    }

    private Bitmap bitmap;
    /**
     * The bitmap coarsened into blocks; mosaic strokes paint it through a shader.
     */
    private Bitmap mosaicBitmap;
    private EditMode mode = EditMode.NONE;
    private final ArrayList<Stroke> graffitiPaths = new ArrayList<>();
    private final ArrayList<Stroke> mosaicPaths = new ArrayList<>();
    private final ArrayList<Sticker> stickers = new ArrayList<>();
    /**
     * This matches the palette colour that ImageEditUtils names "red".
     */
    private int paintColor = -189680;
    private GestureListener gestureListener;
    private ViewStateListener actionListener;
    private CropListener cropListener;

    /**
     * rotateMatrix turns the bitmap by cropRotation (only while cropping) and moves it back to the
     * origin; fitMatrix scales the result into the view and centres it.
     */
    private final Matrix rotateMatrix = new Matrix();
    private final Matrix fitMatrix = new Matrix();
    /**
     * Composed from rotateMatrix and then fitMatrix, it maps bitmap coordinates to view
     * coordinates; inverse maps touch points back.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * View pixels per bitmap pixel, used to turn dp sizes into bitmap pixels. For example, with
     * density 3 and scale 0.5, a 6dp stroke is 36 bitmap pixels wide.
     */
    private float scale = 1f;
    /**
     * Holds only 0, 90, 180 or 270, and is advanced by rotateCrop.
     */
    private int cropRotation = 0;
    /**
     * In the rotated image's coordinates; null outside crop mode.
     */
    private RectF cropRect;

    /**
     * The stroke still under the finger; drawContent draws it, but it joins a list only on
     * ACTION_UP.
     */
    private Stroke currentStroke;
    private Sticker dragSticker;
    /**
     * This field and editingStyle are set together by editSticker and cleared together by
     * applyStyle.
     */
    private Sticker editingSticker;
    private EditStyle editingStyle;
    /**
     * Becomes true once the finger has moved touchSlop or more from the down point.
     */
    private boolean dragging;
    /**
     * Crop handle being dragged: 0 to 3 the corners clockwise from top left, 4 the whole frame.
     */
    private int cropHandle = -1;
    /**
     * downX and downY are kept in view pixels for the slop test; lastX and lastY hold the previous
     * point, for step-by-step deltas.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private final float density;
    private final int touchSlop;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IMGView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * All edits and the cached mosaic are dropped, because they are in the old bitmap's
     * coordinates. The mode is left unchanged.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        mosaicBitmap = null;
        graffitiPaths.clear();
        mosaicPaths.clear();
        stickers.clear();
        updateMatrix();
        invalidate();
    }

    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    public void setActionListener(ViewStateListener listener) {
        actionListener = listener;
    }

    public void setCropListener(CropListener listener) {
        cropListener = listener;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public EditMode getMode() {
        return mode;
    }

    /**
     * Entering crop starts from the whole image without rotation; leaving it any other way than
     * applyCrop drops the frame.
     */
    public void setMode(EditMode mode) {
        this.mode = mode;
        cropRotation = 0;
        cropRect = null;
        if (mode == EditMode.CROP && bitmap != null) {
            cropRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        updateMatrix();
        invalidate();
    }

    public void undoGraffiti() {
        if (!graffitiPaths.isEmpty()) {
            graffitiPaths.remove(graffitiPaths.size() - 1);
            invalidate();
        }
    }

    public void undoMosaic() {
        if (!mosaicPaths.isEmpty()) {
            mosaicPaths.remove(mosaicPaths.size() - 1);
            invalidate();
        }
    }

    /**
     * The style handed to the text editor of a tapped sticker replaces that sticker's style (an
     * empty text removes it); any other style adds a sticker in the middle of the image.
     */
    public void applyStyle(EditStyle style) {
        // Nothing changes without an image, since a new sticker is placed by the bitmap's size.
        if (style == null || bitmap == null) {
            return;
        }
        boolean empty = style.getText() == null || style.getText().trim().length() == 0;
        // The style is compared by identity, so only the copy made by editSticker counts as an
        // edit of the tapped sticker.
        if (editingSticker != null && style == editingStyle) {
            if (empty) {
                stickers.remove(editingSticker);
            } else {
                editingSticker.style = style;
            }
        } else if (!empty) {
            Sticker sticker = new Sticker();
            sticker.style = style;
            sticker.x = bitmap.getWidth() / 2f;
            sticker.y = bitmap.getHeight() / 2f;
            // 28dp turned into bitmap pixels at the current zoom; with density 2 and scale 0.5
            // this gives 112.
            sticker.textSize = 28 * density / scale;
            stickers.add(sticker);
        }
        // Cleared on every path, so the next style adds a new sticker unless editSticker runs
        // again.
        editingSticker = null;
        editingStyle = null;
        invalidate();
    }

    /**
     * A new bitmap of the image with every edit drawn in, or null without an image. The caller
     * owns and may recycle it.
     */
    public Bitmap getEditedBitmap() {
        if (bitmap == null) {
            return null;
        }
        // Drawing with no matrix makes bitmap coordinates the output pixels; a stroke still in
        // progress is included too.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(out));
        return out;
    }

    public void rotateCrop() {
        if (mode != EditMode.CROP || bitmap == null) {
            return;
        }
        // Steps through 0, 90, 180, 270 and back to 0.
        cropRotation = (cropRotation + 90) % 360;
        updateMatrix();
        // The frame is reset to the whole rotated image, so earlier frame moves are lost on each
        // turn.
        cropRect = new RectF(0, 0, rotatedWidth(), rotatedHeight());
        invalidate();
    }

    public void resetCrop() {
        if (mode != EditMode.CROP || bitmap == null) {
            return;
        }
        cropRotation = 0;
        updateMatrix();
        cropRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /**
     * Renders the edits, turned and cut to the frame, into a new bitmap that replaces the image;
     * strokes and stickers are part of it from then on, so they can no longer be undone.
     */
    public void applyCrop() {
        if (mode == EditMode.CROP && bitmap != null && cropRect != null) {
            // The frame is rounded and clamped to the rotated image. For example, (10.4, -0.3,
            // 300.6, 200) on a 300x200 rotated image gives 10, 0, 300, 200, which is a 290x200
            // bitmap.
            int left = Math.max(0, Math.round(cropRect.left));
            int top = Math.max(0, Math.round(cropRect.top));
            int right = Math.min(rotatedWidth(), Math.round(cropRect.right));
            int bottom = Math.min(rotatedHeight(), Math.round(cropRect.bottom));
            // An empty frame skips the render, but the method still leaves crop mode.
            if (right > left && bottom > top) {
                Bitmap out = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(out);
                // Each point goes through rotateMatrix first and then the translate, which shifts
                // the frame's top-left corner to (0,0) of the output.
                canvas.translate(-left, -top);
                canvas.concat(rotateMatrix);
                drawContent(canvas);
                // setBitmap clears the edit lists after drawContent has drawn them into out.
                setBitmap(out);
            }
        }
        // This runs after setBitmap, so updateMatrix fits the new bitmap with no rotation and no
        // crop margin.
        setMode(EditMode.NONE);
    }

    public void cancelCrop() {
        setMode(EditMode.NONE);
    }

    /**
     * Width and height swap at 90 and 270 degrees. A bitmap must be set.
     */
    private int rotatedWidth() {
        return cropRotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
    }

    private int rotatedHeight() {
        return cropRotation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
    }

    /**
     * Turning about the origin moves the image into negative space, so the translate brings it
     * back to span 0 to rw by 0 to rh. At 90, (x,y) goes to (-y,x), and adding h maps (0,0) to
     * (h,0) and (w,h) to (0,w).
     */
    private void updateMatrix() {
        rotateMatrix.reset();
        fitMatrix.reset();
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            rotateMatrix.postRotate(cropRotation);
            if (cropRotation == 90) {
                rotateMatrix.postTranslate(h, 0);
            } else if (cropRotation == 180) {
                rotateMatrix.postTranslate(w, h);
            } else if (cropRotation == 270) {
                rotateMatrix.postTranslate(0, w);
            }
            int rw = rotatedWidth();
            int rh = rotatedHeight();
            // Before layout, fitMatrix stays the identity and scale keeps its last value;
            // onSizeChanged calls this again.
            if (getWidth() > 0 && getHeight() > 0) {
                // While cropping the image is kept a little smaller, so the frame's handles stay
                // within reach at the edges.
                float room = mode == EditMode.CROP ? 0.85f : 1f;
                // For example, a 1080x1920 view with a 2000x1000 image, outside crop, gives
                // min(0.54, 1.92) = 0.54 and a vertical offset of (1920 - 540) / 2 = 690.
                scale = Math.min(getWidth() * room / rw, getHeight() * room / rh);
                fitMatrix.postScale(scale, scale);
                fitMatrix.postTranslate((getWidth() - rw * scale) / 2, (getHeight() - rh * scale) / 2);
            }
        }
        matrix.set(rotateMatrix);
        matrix.postConcat(fitMatrix);
        matrix.invert(inverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Draws the image and its edits in the bitmap's coordinates.
     */
    private void drawContent(Canvas canvas) {
        // The drawing order is the image, then mosaic, graffiti, the current stroke and the
        // stickers, so graffiti lies over mosaic and text lies over everything.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        if (!mosaicPaths.isEmpty()) {
            // The coarse bitmap is the image's size and is drawn in the same coordinates, so each
            // mosaic stroke shows exactly the blocks under it, even under applyCrop's rotation.
            strokePaint.setShader(new BitmapShader(getMosaicBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            for (Stroke stroke : mosaicPaths) {
                strokePaint.setStrokeWidth(stroke.width);
                canvas.drawPath(stroke.path, strokePaint);
            }
            // The shader is removed so that graffiti strokes paint in their own colours.
            strokePaint.setShader(null);
        }
        for (Stroke stroke : graffitiPaths) {
            strokePaint.setColor(stroke.color);
            strokePaint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, strokePaint);
        }
        if (currentStroke != null) {
            if (mode == EditMode.MOSAIC) {
                strokePaint.setShader(new BitmapShader(getMosaicBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            } else {
                strokePaint.setColor(currentStroke.color);
            }
            strokePaint.setStrokeWidth(currentStroke.width);
            canvas.drawPath(currentStroke.path, strokePaint);
            strokePaint.setShader(null);
        }
        for (Sticker sticker : stickers) {
            textPaint.setColor(sticker.style.getColor());
            textPaint.setTextSize(sticker.textSize);
            // Each line is centred on x, because textPaint is centre-aligned.
            String[] lines = sticker.style.getText().split("\n");
            float lineHeight = sticker.textSize * 1.2f;
            // Shifts the first baseline up by half the block and then by half the glyph height.
            // For example, 3 lines at size 40 have a lineHeight of 48, so the first line moves up
            // 48, and the block is centred on y.
            float y = sticker.y - lineHeight * (lines.length - 1) / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
            for (String line : lines) {
                canvas.drawText(line, sticker.x, y, textPaint);
                y += lineHeight;
            }
        }
    }

    /**
     * The block size is the longer side / 64, but at least 4. For example, 3000x2000 gives a block
     * of 46 and a 65x43 copy, which is scaled back up without filtering into squares about 46px
     * wide. The result is cached until setBitmap.
     */
    private Bitmap getMosaicBitmap() {
        if (mosaicBitmap == null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int block = Math.max(4, Math.max(w, h) / 64);
            // Math.max(1, ...) keeps very small images at least one pixel in each direction.
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / block), Math.max(1, h / block), false);
            mosaicBitmap = Bitmap.createScaledBitmap(small, w, h, false);
        }
        return mosaicBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // save and restore let the crop overlay draw in plain view coordinates.
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
        if (mode == EditMode.CROP && cropRect != null) {
            RectF frame = new RectF();
            // fitMatrix alone is enough, because cropRect is already in rotated coordinates.
            fitMatrix.mapRect(frame, cropRect);
            framePaint.setStyle(Paint.Style.FILL);
            framePaint.setColor(Color.argb(140, 0, 0, 0));
            // Four dark bands around the frame: top and bottom across the full width, and left and
            // right only between the frame's top and bottom.
            canvas.drawRect(0, 0, getWidth(), frame.top, framePaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), framePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, framePaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, framePaint);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            framePaint.setStrokeWidth(density);
            canvas.drawRect(frame, framePaint);
            float arm = 16 * density;
            framePaint.setStrokeWidth(3 * density);
            // The corners are in the same order as cropHandle 0 to 3.
            float[] xs = {frame.left, frame.right, frame.right, frame.left};
            float[] ys = {frame.top, frame.top, frame.bottom, frame.bottom};
            for (int i = 0; i < 4; i++) {
                // The arms point inward: corners 0 and 3 reach right, 1 and 2 left, 0 and 1 down,
                // 2 and 3 up.
                float dx = i == 0 || i == 3 ? arm : -arm;
                float dy = i < 2 ? arm : -arm;
                canvas.drawLine(xs[i], ys[i], xs[i] + dx, ys[i], framePaint);
                canvas.drawLine(xs[i], ys[i], xs[i], ys[i] + dy, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || (gestureListener != null && !gestureListener.canTouch())) {
            return false;
        }
        if (mode == EditMode.CROP) {
            return onCropTouch(event);
        }
        float[] pt = {event.getX(), event.getY()};
        // Mapped once before the switch; used for the sticker hit test and for stroke points.
        inverse.mapPoints(pt);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                // A sticker takes the touch even in graffiti or mosaic mode, so text can be moved
                // while drawing.
                dragSticker = findSticker(pt[0], pt[1]);
                if (dragSticker != null) {
                    return true;
                }
                if (mode == EditMode.GRAFFITI || mode == EditMode.MOSAIC) {
                    currentStroke = new Stroke();
                    currentStroke.color = paintColor;
                    currentStroke.width = (mode == EditMode.MOSAIC ? 24 : 6) * density / scale;
                    currentStroke.path.moveTo(pt[0], pt[1]);
                    if (actionListener != null) {
                        actionListener.onActionStart();
                    }
                    return true;
                }
                // Not consuming ACTION_DOWN means this view gets no more events of that gesture.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragSticker != null) {
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) >= touchSlop) {
                        dragging = true;
                        if (gestureListener != null) {
                            gestureListener.onDragStart();
                        }
                    }
                    if (dragging) {
                        // The view-pixel delta divided by scale is the move in bitmap pixels;
                        // there is no rotation outside crop mode.
                        dragSticker.x += (event.getX() - lastX) / scale;
                        dragSticker.y += (event.getY() - lastY) / scale;
                        if (gestureListener != null) {
                            gestureListener.onDragMove(event.getX(), event.getY());
                        }
                    }
                } else if (currentStroke != null) {
                    currentStroke.path.lineTo(pt[0], pt[1]);
                }
                // Updated on every move, even before the slop is passed, so the first dragged step
                // moves the sticker only by the latest increment.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragSticker != null) {
                    Sticker sticker = dragSticker;
                    dragSticker = null;
                    // A release that never passed the slop counts as a tap and opens the editor.
                    if (!dragging) {
                        editSticker(sticker);
                    } else if (gestureListener != null && gestureListener.onDragEnd()) {
                        stickers.remove(sticker);
                        gestureListener.onRemoveText(this);
                    }
                } else if (currentStroke != null) {
                    currentStroke.path.lineTo(pt[0], pt[1]);
                    (mode == EditMode.MOSAIC ? mosaicPaths : graffitiPaths).add(currentStroke);
                    currentStroke = null;
                    if (actionListener != null) {
                        actionListener.onActionEnd();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The result of onDragEnd is ignored here, so a cancelled drag always keeps its
                // sticker; a stroke in progress is discarded.
                if (dragSticker != null && dragging && gestureListener != null) {
                    gestureListener.onDragEnd();
                }
                if (currentStroke != null && actionListener != null) {
                    actionListener.onActionCancel();
                }
                dragSticker = null;
                currentStroke = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Opens the text editor on a copy of the sticker's style, so that Cancel leaves the sticker as
     * it was; applyStyle recognises the copy when Done hands it back.
     */
    private void editSticker(Sticker sticker) {
        if (gestureListener == null) {
            return;
        }
        editingSticker = sticker;
        // A copy, so the text editor's changes reach the sticker only through applyStyle.
        editingStyle = new EditStyle(sticker.style.getText(), sticker.style.getColor());
        // The parent is passed as the editor's host only if it implements EditEventListener;
        // otherwise the host is null.
        EditEventListener host = getParent() instanceof EditEventListener ? (EditEventListener) getParent() : null;
        gestureListener.onEditText(new TextEditorView(getContext(), host, editingStyle));
    }

    private Sticker findSticker(float x, float y) {
        // An 8dp margin in bitmap pixels is added around each sticker's box.
        float pad = 8 * density / scale;
        // The search runs from the last-added sticker, which is drawn on top, so overlapping
        // stickers yield the visible one.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            textPaint.setTextSize(sticker.textSize);
            String[] lines = sticker.style.getText().split("\n");
            float width = 0;
            for (String line : lines) {
                width = Math.max(width, textPaint.measureText(line));
            }
            // The box is the widest line by lines × 1.2 × textSize, centred on x and y, as
            // drawContent lays it out.
            float height = sticker.textSize * 1.2f * lines.length;
            if (Math.abs(x - sticker.x) <= width / 2 + pad && Math.abs(y - sticker.y) <= height / 2 + pad) {
                return sticker;
            }
        }
        return null;
    }

    private boolean onCropTouch(MotionEvent event) {
        if (cropRect == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                RectF frame = new RectF();
                fitMatrix.mapRect(frame, cropRect);
                // Each corner reacts within 24dp in view pixels, and the first match in order 0 to
                // 3 wins.
                float reach = 24 * density;
                float[] xs = {frame.left, frame.right, frame.right, frame.left};
                float[] ys = {frame.top, frame.top, frame.bottom, frame.bottom};
                cropHandle = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(lastX - xs[i]) <= reach && Math.abs(lastY - ys[i]) <= reach) {
                        cropHandle = i;
                        break;
                    }
                }
                // A touch inside the frame but away from the corners moves the whole frame; a
                // touch outside is not consumed.
                if (cropHandle < 0 && frame.contains(lastX, lastY)) {
                    cropHandle = 4;
                }
                return cropHandle >= 0;
            }
            case MotionEvent.ACTION_MOVE: {
                if (cropHandle < 0) {
                    return false;
                }
                // fitMatrix only scales and translates, so dividing by scale gives the move in
                // rotated-image pixels.
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                lastX = event.getX();
                lastY = event.getY();
                moveCropFrame(dx, dy);
                if (cropListener != null) {
                    cropListener.enableRestore();
                }
                invalidate();
                return true;
            }
            default:
                // Any other action, including up and cancel, ends the drag of the handle.
                cropHandle = -1;
                return true;
        }
    }

    /**
     * Moves the dragged corner, or the whole frame, within the image; a corner never comes closer
     * than 48dp to the opposite one.
     */
    private void moveCropFrame(float dx, float dy) {
        float w = rotatedWidth();
        float h = rotatedHeight();
        // The limit is 48dp in image pixels, capped at the shorter side. For example, density 2
        // and scale 0.25 give 384, which is capped to 300 on a 300px-high image.
        float min = Math.min(48 * density / scale, Math.min(w, h));
        RectF r = cropRect;
        if (cropHandle == 4) {
            // The delta is clamped so the frame stays inside; for example, left 10 with dx -25
            // moves only -10.
            dx = Math.max(-r.left, Math.min(w - r.right, dx));
            dy = Math.max(-r.top, Math.min(h - r.bottom, dy));
            r.offset(dx, dy);
            return;
        }
        // Corners 0 and 3 move the left edge and 1 and 2 the right; 0 and 1 move the top edge and
        // 2 and 3 the bottom.
        if (cropHandle == 0 || cropHandle == 3) {
            // For example, right 200, min 50, left 100 and dx +120 give a new left of min(150,
            // 220) = 150.
            r.left = Math.max(0, Math.min(r.right - min, r.left + dx));
        } else {
            r.right = Math.min(w, Math.max(r.left + min, r.right + dx));
        }
        if (cropHandle < 2) {
            r.top = Math.max(0, Math.min(r.bottom - min, r.top + dy));
        } else {
            r.bottom = Math.min(h, Math.max(r.top + min, r.bottom + dy));
        }
    }
}
