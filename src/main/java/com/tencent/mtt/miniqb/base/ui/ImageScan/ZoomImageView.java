/*
 * Shows a drawable under a single Matrix that pinch, double-tap and drag gestures all edit. Each
 * change posts a scale or translation onto imageMatrix, corrects it with centerImage after zooms
 * or clampToEdges after drags, and then hands it to applyMatrix, which sets it on the ImageView.
 * The first global layout with a drawable rebuilds the matrix to fit the view, as do
 * setImageBitmap and size changes. That fit also sets minScale and maxScale, which bound every
 * later zoom. onTouch feeds both gesture detectors and decides when the parent may take over the
 * touch stream.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    // Steps the scale towards the target every 16 ms around a fixed focus point.
    private class ZoomAnimator implements Runnable {
        private float factor;
        private float focusX;
        private float focusY;
        private float target;

        /**
         * The direction is fixed at construction: 1.07 per step when zooming in and 0.93
         * otherwise, including when the scale already equals the target.
         */
        public ZoomAnimator(float target, float focusX, float focusY) {
            this.target = target;
            this.focusX = focusX;
            this.focusY = focusY;
            if (ZoomImageView.this.getScale() < this.target) {
                this.factor = 1.07f;
            } else {
                this.factor = 0.93f;
            }
        }

        @Override
        public void run() {
            ZoomImageView.this.imageMatrix.postScale(this.factor, this.factor, this.focusX, this.focusY);
            ZoomImageView.this.centerImage();
            ZoomImageView.this.applyMatrix(ZoomImageView.this.imageMatrix, true);
            float scale = ZoomImageView.this.getScale();
            // Steps continue until the scale reaches or passes the target. Going from 1.0 towards
            // 2.0, ten steps give about 1.967 and the eleventh gives about 2.105, which ends the
            // loop.
            if ((this.factor > 1.0f && scale < this.target) || (this.factor < 1.0f && this.target < scale)) {
                ZoomImageView.this.postDelayed(this, 16);
                return;
            }
            // The last step scales by target / scale to land exactly on the target, for example
            // 2.0 / 2.105 ≈ 0.950. Clearing animating afterwards allows the next double tap.
            float finalFactor = this.target / scale;
            ZoomImageView.this.imageMatrix.postScale(finalFactor, finalFactor, this.focusX, this.focusY);
            ZoomImageView.this.centerImage();
            ZoomImageView.this.applyMatrix(ZoomImageView.this.imageMatrix, true);
            ZoomImageView.this.animating = false;
        }
    }

    /**
     * Set on each drag step from whether the image overflows the view on that axis; clampToEdges
     * only corrects the allowed axes.
     */
    private boolean allowHorizontal;
    private boolean allowVertical;
    /**
     * True while a ZoomAnimator runs; double taps are ignored meanwhile.
     */
    private boolean animating;
    /**
     * Makes double taps alternate between zooming to maxScale and back to minScale; a pinch that
     * reaches minScale also clears it.
     */
    private boolean doubleTapZooming = false;
    private GestureDetector gestureDetector;
    private ImageActionListener gestureListener;
    /**
     * Whether the current touch has moved past touchSlop; it is reset whenever the pointer count
     * changes.
     */
    private boolean slopPassed;
    private Matrix imageMatrix;
    /**
     * Previous mean pointer position, which serves as the baseline for drag deltas.
     */
    private float lastFocusX;
    private float lastFocusY;
    private int lastPointerCount;
    private OnLongClickListener longClickListener;
    /**
     * Zoom limits; each initial fit replaces these defaults.
     */
    private float maxScale;
    private float minScale;
    /**
     * Reusable buffer for reading the matrix in getScale.
     */
    private final float[] matrixValues;
    /**
     * Requests the fit in onGlobalLayout; it stays true until a drawable is present.
     */
    private boolean needsInitialFit;
    private boolean notifiedListener;
    private ScaleGestureDetector scaleDetector;
    private boolean scaling;
    private int touchSlop;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scaling = false;
        this.minScale = 1.0f;
        this.maxScale = 8.0f;
        this.needsInitialFit = true;
        this.notifiedListener = false;
        this.matrixValues = new float[9];
        this.scaleDetector = null;
        this.imageMatrix = new Matrix();
        this.allowVertical = true;
        this.allowHorizontal = true;
        this.longClickListener = null;
        this.gestureListener = null;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // ImageView applies setImageMatrix only with the MATRIX scale type, so that type is forced
        // here.
        super.setScaleType(ScaleType.MATRIX);
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                if (!ZoomImageView.this.animating) {
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    float scale = ZoomImageView.this.getScale();
                    // A second double tap, or one at or beyond maxScale, animates back to minScale
                    // around the tap point; any other double tap animates to maxScale.
                    if (ZoomImageView.this.doubleTapZooming || scale >= ZoomImageView.this.maxScale) {
                        ZoomImageView.this.postDelayed(new ZoomAnimator(ZoomImageView.this.minScale, x, y), 16);
                        ZoomImageView.this.doubleTapZooming = false;
                        ZoomImageView.this.scaling = false;
                        ZoomImageView.this.animating = true;
                    } else {
                        ZoomImageView.this.postDelayed(new ZoomAnimator(ZoomImageView.this.maxScale, x, y), 16);
                        ZoomImageView.this.doubleTapZooming = true;
                        ZoomImageView.this.animating = true;
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                if (ZoomImageView.this.longClickListener != null) {
                    ZoomImageView.this.longClickListener.onLongClick(ZoomImageView.this);
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // Returns true only when a listener took the tap.
                boolean gestureSuccess = false;
                if (ZoomImageView.this.gestureListener != null) {
                    ZoomImageView.this.gestureListener.onImageClick();
                    gestureSuccess = true;
                }
                return gestureSuccess;
            }
        });
        this.scaleDetector = new ScaleGestureDetector(context, this);
        // All touches go through onTouch, which passes them to both detectors.
        setOnTouchListener(this);
    }

    /**
     * Compares the Euclidean distance against the slop: with a slop of 8, a step of (6, 8) is 10
     * long and passes.
     */
    private boolean exceedsTouchSlop(float dx, float dy) {
        return Math.sqrt((dx * dx) + (dy * dy)) >= this.touchSlop;
    }

    /**
     * An axis larger than the view has any gap at its edges closed. A smaller axis is centered.
     * For example, view width 1000 and image from 100 to 700: dx = 500 - 700 + 300 = 100, moving it
     * to 200..800.
     */
    private void centerImage() {
        float dx = 0.0f;
        RectF imageBounds = getImageBounds();
        float width = getWidth();
        float height = getHeight();
        // When the image covers this axis, only one of these gaps can exist, since a left edge
        // above 0 puts the right edge beyond the view width.
        if (imageBounds.width() >= width) {
            if (imageBounds.left > 0.0f) {
                dx = -imageBounds.left;
            }
            if (imageBounds.right < width) {
                dx = width - imageBounds.right;
            }
        } else {
            dx = 0.0f;
        }
        float dy = 0.0f;
        if (imageBounds.height() >= height) {
            if (imageBounds.top > 0.0f) {
                dy = -imageBounds.top;
            }
            if (imageBounds.bottom < height) {
                dy = height - imageBounds.bottom;
            }
        }
        if (imageBounds.width() < width) {
            dx = (width * 0.5f) - imageBounds.right;
            dx += imageBounds.width() * 0.5f;
        }
        if (imageBounds.height() < height) {
            dy = (height * 0.5f) - imageBounds.bottom;
            dy += imageBounds.height() * 0.5f;
        }
        this.imageMatrix.postTranslate(dx, dy);
    }

    /**
     * Maps the drawable's intrinsic rectangle through imageMatrix into view coordinates; with no
     * drawable it returns an empty rectangle at the origin.
     */
    private RectF getImageBounds() {
        RectF bounds = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            bounds.set(0.0f, 0.0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.imageMatrix.mapRect(bounds);
        }
        return bounds;
    }

    /**
     * Unlike centerImage, this does not center a smaller axis. It only closes edge gaps on the
     * axes flagged by allowVertical and allowHorizontal, and a gap at the bottom or right
     * overrides one at the top or left. With a view height of 1000 and an image from 50 to 1500,
     * dy = -50.
     */
    private void clampToEdges() {
        RectF imageBounds = getImageBounds();
        float width = getWidth();
        float height = getHeight();
        float dy = (!(imageBounds.top > 0.0f) || !this.allowVertical) ? 0.0f : -imageBounds.top;
        if (imageBounds.bottom < height && this.allowVertical) {
            dy = height - imageBounds.bottom;
        }
        float dx = (!(imageBounds.left > 0.0f) || !this.allowHorizontal) ? 0.0f : -imageBounds.left;
        if (imageBounds.right < width && this.allowHorizontal) {
            dx = width - imageBounds.right;
        }
        this.imageMatrix.postTranslate(dx, dy);
    }

    /**
     * Reads the x scale entry; every path here scales uniformly and otherwise only translates, so
     * this value stands for both axes.
     */
    public final float getScale() {
        this.imageMatrix.getValues(this.matrixValues);
        return this.matrixValues[0];
    }

    /**
     * The first call with fromGesture true notifies the listener, and never again afterwards. The initial
     * fit passes false, so it does not count.
     */
    public void applyMatrix(Matrix matrix, boolean fromGesture) {
        super.setImageMatrix(matrix);
        if (fromGesture && !this.notifiedListener && this.gestureListener != null) {
            this.gestureListener.onImageLongClick(this);
            this.notifiedListener = true;
        }
    }

    public void setGestureListener(ImageActionListener listener) {
        this.gestureListener = listener;
    }

    /**
     * Busy while a double-tap zoom is in effect, during a pinch, or when the image top sits more
     * than minScale pixels above the view. With minScale 0.5, a top of -0.3 is idle and a top of
     * -1 is busy.
     */
    public boolean isIdle() {
        boolean busy;
        if (this.doubleTapZooming || this.scaling || getImageBounds().top < (-this.minScale)) {
            busy = true;
        } else {
            busy = false;
        }
        return !busy;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The fit waits for a global layout, when the view has its size; the listener is removed
        // again on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (this.needsInitialFit) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                int width = getWidth();
                int height = getHeight();
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                float min = 1.0f;
                // Fit scale: shrink by the ratio of the overflowing axis, use the smaller ratio
                // when both overflow, enlarge by the smaller ratio when both are smaller, and
                // otherwise keep 1. A view of 1080 by 1920 and an image of 2160 by 1000 give 0.5.
                if (intrinsicWidth > width && intrinsicHeight <= height) {
                    min = (((float) width) * 1.0f) / ((float) intrinsicWidth);
                }
                if (intrinsicHeight > height && intrinsicWidth <= width) {
                    min = (((float) height) * 1.0f) / ((float) intrinsicHeight);
                }
                if (intrinsicWidth > width && intrinsicHeight > height) {
                    min = Math.min((((float) width) * 1.0f) / ((float) intrinsicWidth), (((float) height) * 1.0f) / ((float) intrinsicHeight));
                }
                if (intrinsicWidth < width && intrinsicHeight < height) {
                    min = Math.min(((float) width) / ((float) intrinsicWidth), ((float) height) / ((float) intrinsicHeight));
                }
                this.minScale = min;
                // maxScale is twice the fit, held between 2 and 8: a fit of 0.5 gives 2, and a fit
                // of 2 gives 4.
                this.maxScale = Math.max(2.0f, Math.min(this.minScale * 2.0f, 8.0f));
                // The image is first centered at its own size, using integer division, and then
                // scaled about the view center. A 540 by 960 image in a 1080 by 1920 view moves by
                // (270, 480), then scales by 2 to fill 0..1080 by 0..1920.
                this.imageMatrix.postTranslate((float) ((width - intrinsicWidth) / 2), (float) ((height - intrinsicHeight) / 2));
                this.imageMatrix.postScale(min, min, (float) (getWidth() / 2), (float) (getHeight() / 2));
                applyMatrix(this.imageMatrix, false);
                this.needsInitialFit = false;
            }
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scale = getScale();
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        if (getDrawable() != null) {
            // Only acts while there is room to zoom in the pinch direction, and clamps the factor
            // so the result stays within the limits: at a scale of 3.8 with a max of 4, a factor
            // of 1.1 becomes 4 / 3.8 ≈ 1.053.
            if ((scale < this.maxScale && scaleFactor > 1.0f) || (scale > this.minScale && scaleFactor < 1.0f)) {
                if (scaleFactor * scale < this.minScale) {
                    scaleFactor = this.minScale / scale;
                }
                if (scaleFactor * scale > this.maxScale) {
                    scaleFactor = this.maxScale / scale;
                }
                this.scaling = true;
                this.imageMatrix.postScale(scaleFactor, scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
                centerImage();
                applyMatrix(this.imageMatrix, true);
            } else if (scale == this.minScale) {
                this.scaling = false;
                this.doubleTapZooming = false;
            }
        }
        // Returning true marks the event as handled, so the detector measures the next factor from
        // this span.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true lets the detector go on to deliver onScale calls.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A refit happens only when both width and height change; the matrix is rebuilt from
        // identity and fitted at once instead of waiting for a layout.
        if (w != oldw && h != oldh) {
            this.needsInitialFit = true;
            this.imageMatrix = new Matrix();
            onGlobalLayout();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Events that the gesture detector reports as handled skip scaling and panning.
        if (this.gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        this.scaleDetector.onTouchEvent(motionEvent);
        int pointerCount = motionEvent.getPointerCount();
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 0; i < pointerCount; i++) {
            sumX += motionEvent.getX(i);
            sumY += motionEvent.getY(i);
        }
        // The focus is the mean pointer position. When a finger is added or lifted, the baseline
        // jumps to the new mean so the drag does not leap.
        float focusX = sumX / pointerCount;
        float focusY = sumY / pointerCount;
        if (pointerCount != this.lastPointerCount) {
            this.slopPassed = false;
            this.lastFocusX = focusX;
            this.lastFocusY = focusY;
        }
        // With two or more pointers, the parent is kept from intercepting.
        if (pointerCount > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        this.lastPointerCount = pointerCount;
        RectF imageBounds = getImageBounds();
        // The codes are MotionEvent's ACTION_DOWN 0, ACTION_UP 1, ACTION_MOVE 2, ACTION_CANCEL 3
        // and ACTION_POINTER_DOWN 5.
        switch (motionEvent.getAction()) {
            case 0:
                // An image larger than the view claims the touch so that it can be panned.
                if (imageBounds.width() > getWidth() || imageBounds.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case 1:
            case 3:
                // Resetting the count makes the next touch start from a fresh baseline.
                this.lastPointerCount = 0;
                break;
            case 2:
                if (imageBounds.width() > getWidth() || imageBounds.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dx = focusX - this.lastFocusX;
                float dy = focusY - this.lastFocusY;
                // Once passed, the slop stays passed until the pointer count changes. Because
                // lastFocus moves on every event, the test compares the step of a single event.
                if (!this.slopPassed) {
                    this.slopPassed = exceedsTouchSlop(dx, dy);
                }
                if (this.slopPassed && getDrawable() != null) {
                    // At the left edge while dragging right, or at the right edge while dragging
                    // left, the parent may intercept again.
                    if (Math.abs(getImageBounds().left) < 0.01d && dx > 0.0f) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (Math.abs(getImageBounds().right - getWidth()) < 0.01d && dx < 0.0f) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    this.allowVertical = true;
                    this.allowHorizontal = true;
                    // An axis that fits inside the view is not panned; with no horizontal motion
                    // left, the parent may also intercept.
                    if (imageBounds.width() <= getWidth()) {
                        this.allowHorizontal = false;
                        dx = 0.0f;
                    }
                    if (imageBounds.height() <= getHeight()) {
                        this.allowVertical = false;
                        dy = 0.0f;
                    }
                    if (dx == 0.0f) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (dx != 0.0f || dy != 0.0f) {
                        this.imageMatrix.postTranslate(dx, dy);
                        // Panning is followed by clampToEdges, so the overflowing axes show no
                        // gap.
                        clampToEdges();
                        applyMatrix(this.imageMatrix, true);
                    }
                }
                this.lastFocusX = focusX;
                this.lastFocusY = focusY;
                break;
            case 5:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        // Every touch is consumed.
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.needsInitialFit = true;
        this.imageMatrix = new Matrix();
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        this.longClickListener = listener;
    }
}
