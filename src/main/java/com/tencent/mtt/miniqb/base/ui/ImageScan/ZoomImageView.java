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

/**
 * Image view with pinch zoom, double-tap zoom and drag. It handles its own touches and hands drags
 * back to the parent at the image edges.
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    // Steps the scale towards the target every 16 ms around a fixed focus point.
    private class ZoomAnimator implements Runnable {
        private float factor;
        private float focusX;
        private float focusY;
        private float target;

        public ZoomAnimator(float f, float f2, float f3) {
            this.target = f;
            this.focusX = f2;
            this.focusY = f3;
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
            if ((this.factor > 1.0f && scale < this.target) || (this.factor < 1.0f && this.target < scale)) {
                ZoomImageView.this.postDelayed(this, 16);
                return;
            }
            float f = this.target / scale;
            ZoomImageView.this.imageMatrix.postScale(f, f, this.focusX, this.focusY);
            ZoomImageView.this.centerImage();
            ZoomImageView.this.applyMatrix(ZoomImageView.this.imageMatrix, true);
            // Cleared only after the final step, so double taps are ignored for the whole
            // animation.
            ZoomImageView.this.animating = false;
        }
    }

    private boolean allowHorizontal;
    private boolean allowVertical;
    private boolean animating;
    private boolean doubleTapZooming = false;
    private GestureDetector gestureDetector;
    private ImageActionListener gestureListener;
    private boolean slopPassed;
    private Matrix imageMatrix;
    private float lastFocusX;
    private float lastFocusY;
    private int lastPointerCount;
    private OnLongClickListener longClickListener;
    private float maxScale;
    private float minScale;
    private final float[] matrixValues;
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
        super.setScaleType(ScaleType.MATRIX);
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                if (!ZoomImageView.this.animating) {
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    float scale = ZoomImageView.this.getScale();
                    // Toggles between zoom levels. After a double-tap zoom-in, or at maxScale, it
                    // animates back to minScale. Otherwise it zooms to maxScale around the tap
                    // point.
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
                // Long clicks go to the listener stored by setOnLongClickListener, which is never
                // handed to the superclass.
                if (ZoomImageView.this.longClickListener != null) {
                    ZoomImageView.this.longClickListener.onLongClick(ZoomImageView.this);
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                boolean gestureSuccess = false;
                if (ZoomImageView.this.gestureListener != null) {
                    ZoomImageView.this.gestureListener.onImageClick();
                    gestureSuccess = true;
                }
                return gestureSuccess;
            }
        });
        this.scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    private boolean exceedsTouchSlop(float f, float f2) {
        // Euclidean distance against touchSlop. A move of (3, 4) counts as 5.
        return Math.sqrt((double) ((f * f) + (f2 * f2))) >= ((double) this.touchSlop);
    }

    /**
     * An axis larger than the view has any gap at its edges closed. A smaller axis is centered.
     * For example, view width 1000 and image from 100 to 700: f = 500 - 700 + 300 = 100, moving it
     * to 200..800.
     */
    private void centerImage() {
        float f = 0.0f;
        RectF imageBounds = getImageBounds();
        float width = (float) getWidth();
        float height = (float) getHeight();
        if (imageBounds.width() >= width) {
            if (imageBounds.left > 0.0f) {
                f = -imageBounds.left;
            }
            if (imageBounds.right < width) {
                f = width - imageBounds.right;
            }
        } else {
            f = 0.0f;
        }
        float f2 = 0.0f;
        if (imageBounds.height() >= height) {
            if (imageBounds.top > 0.0f) {
                f2 = -imageBounds.top;
            }
            if (imageBounds.bottom < height) {
                f2 = height - imageBounds.bottom;
            }
        }
        if (imageBounds.width() < width) {
            f = (width * 0.5f) - imageBounds.right;
            f += imageBounds.width() * 0.5f;
        }
        if (imageBounds.height() < height) {
            f2 = (height * 0.5f) - imageBounds.bottom;
            f2 += imageBounds.height() * 0.5f;
        }
        this.imageMatrix.postTranslate(f, f2);
    }

    private RectF getImageBounds() {
        Matrix imageMatrix = this.imageMatrix;
        RectF rectF = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rectF.set(0.0f, 0.0f, (float) drawable.getIntrinsicWidth(), (float) drawable.getIntrinsicHeight());
            imageMatrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * Closes edge gaps only on axes that onTouch marked as draggable.
     */
    private void clampToEdges() {
        RectF imageBounds = getImageBounds();
        float width = (float) getWidth();
        float height = (float) getHeight();
        float f = (!(imageBounds.top > 0.0f) || !this.allowVertical) ? 0.0f : -imageBounds.top;
        if (imageBounds.bottom < height && this.allowVertical) {
            f = height - imageBounds.bottom;
        }
        float f2 = (!(imageBounds.left > 0.0f) || !this.allowHorizontal) ? 0.0f : -imageBounds.left;
        if (imageBounds.right < width && this.allowHorizontal) {
            f2 = width - imageBounds.right;
        }
        this.imageMatrix.postTranslate(f2, f);
    }

    /**
     * Reads the matrix's x-scale entry. This equals the zoom because only postScale and
     * postTranslate are applied.
     */
    public final float getScale() {
        this.imageMatrix.getValues(this.matrixValues);
        return this.matrixValues[0];
    }

    /**
     * The first call with z true notifies the listener, and never again afterwards. The initial
     * fit passes false, so it does not count.
     */
    public void applyMatrix(Matrix matrix, boolean z) {
        super.setImageMatrix(matrix);
        if (z && !this.notifiedListener && this.gestureListener != null) {
            this.gestureListener.onImageLongClick(this);
            this.notifiedListener = true;
        }
    }

    public void setGestureListener(ImageActionListener imageActionListener) {
        this.gestureListener = imageActionListener;
    }

    public boolean isIdle() {
        boolean bounds;
        // True only when the view is not double-tap zoomed, not pinching, and the image top is not
        // above -minScale.
        if (this.doubleTapZooming || this.scaling || getImageBounds().top < (-this.minScale)) {
            bounds = true;
        } else {
            bounds = false;
        }
        return !bounds;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Fits once per image or size change. For example, 2000x1000 in a 1000x1000 view gives min
        // 0.5, and 500x250 gives min(2, 4) = 2, so small images are enlarged. If one side matches
        // the view exactly and the other is smaller, the scale stays 1.
        if (this.needsInitialFit) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                int width = getWidth();
                int height = getHeight();
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                float min = 1.0f;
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
                // maxScale is twice the fit, between 2 and 8: a fit of 0.5 gives 2, a fit of 5
                // gives 8.
                this.maxScale = Math.max(2.0f, Math.min(this.minScale * 2.0f, 8.0f));
                // Centers the unscaled image first, then scales about the view center so it stays
                // centered. The offsets use integer division.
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
            // Acts only when the gesture moves toward the allowed range. The factor is clamped so
            // the result stays in [minScale, maxScale]: at scale 7, max 8 and factor 1.3, it uses
            // 8/7.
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
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        // Refits only when both width and height change.
        if (i != i3 && i2 != i4) {
            this.needsInitialFit = true;
            this.imageMatrix = new Matrix();
            onGlobalLayout();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Taps and double taps consumed here skip pinch and drag handling for this event.
        if (this.gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        this.scaleDetector.onTouchEvent(motionEvent);
        int pointerCount = motionEvent.getPointerCount();
        float x = 0.0f;
        float y2 = 0.0f;
        for (int i2 = 0; i2 < pointerCount; i2++) {
            x += motionEvent.getX(i2);
            y2 += motionEvent.getY(i2);
        }
        // The focus is the average of all pointers.
        float f = x / ((float) pointerCount);
        x = y2 / ((float) pointerCount);
        // When a finger is added or lifted, the average jumps. Resetting the last focus and the
        // slop keeps that jump from becoming a drag.
        if (pointerCount != this.lastPointerCount) {
            this.slopPassed = false;
            this.lastFocusX = f;
            this.lastFocusY = x;
        }
        if (pointerCount > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        this.lastPointerCount = pointerCount;
        RectF imageBounds = getImageBounds();
        switch (motionEvent.getAction()) {
            // Actions: 0 down, 1 up, 3 cancel, 2 move, 5 extra pointer down.
            case 0:
                if (imageBounds.width() > ((float) getWidth()) || imageBounds.height() > ((float) getHeight())) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case 1:
            case 3:
                // Forces a focus reset on the next gesture.
                this.lastPointerCount = 0;
                break;
            case 2:
                if (imageBounds.width() > ((float) getWidth()) || imageBounds.height() > ((float) getHeight())) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                y2 = f - this.lastFocusX;
                float y3 = x - this.lastFocusY;
                if (!this.slopPassed) {
                    this.slopPassed = exceedsTouchSlop(y2, y3);
                }
                if (this.slopPassed && getDrawable() != null) {
                    // At the left edge dragging right, or at the right edge dragging left, the
                    // parent may intercept again and scroll.
                    if (Math.abs(getImageBounds().left) < 0.01d && y2 > 0.0f) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (Math.abs(getImageBounds().right - ((float) getWidth())) < 0.01d && y2 < 0.0f) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    this.allowVertical = true;
                    this.allowHorizontal = true;
                    // Axes no larger than the view don't move. With no horizontal movement, the
                    // parent may take the gesture.
                    if (imageBounds.width() <= ((float) getWidth())) {
                        this.allowHorizontal = false;
                        y2 = 0.0f;
                    }
                    if (imageBounds.height() <= ((float) getHeight())) {
                        this.allowVertical = false;
                        y3 = 0.0f;
                    }
                    if (y2 == 0.0f) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (y2 != 0.0f || y3 != 0.0f) {
                        this.imageMatrix.postTranslate(y2, y3);
                        // Translate first, then pull back any edge gap the drag opened.
                        clampToEdges();
                        applyMatrix(this.imageMatrix, true);
                    }
                }
                this.lastFocusX = f;
                this.lastFocusY = x;
                break;
            case 5:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The next global layout fits the new bitmap from an identity matrix.
        this.needsInitialFit = true;
        this.imageMatrix = new Matrix();
        invalidate();
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.longClickListener = onLongClickListener;
    }
}
