/*
 * A FrameLayout that hands its background, state drawing and animations to a SkinHelper; the state
 * setters feed the helper before calling through to the framework. dispatchDraw puts the helper's
 * layers around the children and draws registered overlay views on top at their own positions.
 * When use3D and touchRotateEnabled are both set, draw replaces normal drawing with a
 * breadth-first walk that paints each view in the subtree as its own layer, shifted by depth under
 * a camera rotation. In that mode onTouchEvent turns drags and two-finger pinches into rotation,
 * zoom and layer spacing. refreshTheme pushes a theme change down to ThemeListener children.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.SkinChangeable;
import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.compat.layout.LayoutDirectionUtils;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Deque;
import java.util.List;

@TargetApi(9)
public class QBFrameLayout extends FrameLayout implements ThemeListener {
    /**
     * Pairs a view with its depth in the layer walk; reset drops the view reference so a pooled
     * node does not keep a view alive.
     */
    private static class DrawNode {
        View view;
        int depth;

        void set(View view, int depth) {
            this.view = view;
            this.depth = depth;
        }

        void reset() {
            this.view = null;
            this.depth = -1;
        }
    }

    /**
     * Hands out freed items last-in first-out and creates a new one only when none is free.
     */
    private static abstract class ObjectPool<T> {
        private Deque<T> freeItems;

        protected abstract T create();

        T obtain() {
            return this.freeItems.isEmpty() ? create() : this.freeItems.removeLast();
        }

        void recycle(T obj) {
            this.freeItems.addLast(obj);
        }
    }

    protected SkinHelper helper;
    public boolean clipEnabled;
    public boolean[] visibilityStates;
    private boolean use3D;
    private boolean touchRotateEnabled;
    private boolean drawLabels;
    private boolean drawChildren;
    private List<SkinChangeable> overlayViews;
    private SparseArray<String> resourceNameCache;
    private Resources resources;
    private Camera camera;
    private Matrix matrix;
    private Paint debugPaint;
    private Rect viewBounds;
    private Rect overlayRect;
    /**
     * Node pool and FIFO queue for the layer walk in draw; a node goes back to the pool as soon as
     * it is taken off the queue.
     */
    private ObjectPool<DrawNode> recordPool;
    private Deque<DrawNode> pendingViews;
    /**
     * Bit i marks child i of the group being drawn as one that was visible and was hidden for its
     * parent's layer, so exactly those children are made visible again and queued.
     */
    private BitSet hiddenChildren;
    private float density;
    private int[] windowLocation;
    private float labelX;
    private float labelY;
    /**
     * Pointer ids for the two tracked fingers; -1 marks an empty slot.
     */
    private int primaryPointerId;
    private int secondaryPointerId;
    /**
     * Last applied positions. They advance as each move is applied, so the next move adds only its
     * new delta.
     */
    private float primaryX;
    private float primaryY;
    private float secondaryX;
    private float secondaryY;
    private float touchSlop;
    /**
     * 0 while a two-finger gesture is undecided, 1 once vertical movement wins (zoom), -1 once
     * horizontal movement wins (layer spacing). It goes back to 0 when a tracked finger lifts.
     */
    private int gestureAxis;
    /**
     * Camera angles in degrees, kept within -60 to 60 by onTouchEvent. rotationY also scales the
     * horizontal shift between layers, and rotationX the vertical shift.
     */
    private float rotationY;
    private float rotationX;
    /**
     * Scale for the whole layered picture, kept within 0.33 to 2.
     */
    private float zoomScale;
    /**
     * Gap between depth levels before density is applied, kept within 10 to 100.
     */
    private float depthSpacing;
    /**
     * Only lockTouch assigns this. Once it is set, onTouchEvent consumes every event and does
     * nothing else.
     */
    private boolean touchLocked;
    /**
     * Re-applies the pressed state after the tap timeout; see onTouchEvent.
     */
    private Runnable pressStateUpdater;

    public QBFrameLayout(Context context) {
        this(context, true);
    }

    /**
     * enableSkin goes to SkinHelper. The one-argument constructor passes true, as do the
     * attribute-set constructors below, which repeat the same defaults: angles of 15 and -10
     * degrees, a zoom of 0.6 and a spacing of 25.
     */
    public QBFrameLayout(Context context, boolean enableSkin) {
        super(context);
        this.clipEnabled = true;
        this.visibilityStates = null;
        this.touchRotateEnabled = false;
        this.drawChildren = true;
        this.primaryPointerId = -1;
        this.secondaryPointerId = -1;
        this.gestureAxis = 0;
        this.rotationY = 15.0f;
        this.rotationX = -10.0f;
        this.zoomScale = 0.6f;
        this.depthSpacing = 25.0f;
        this.pressStateUpdater = new Runnable() {
            @Override
            public void run() {
                QBFrameLayout.this.updatePressState();
            }
        };
        LayoutDirectionUtils.applyLayoutDirection(this);
        this.helper = new SkinHelper(QBFrameLayout.this, enableSkin);
    }

    public QBFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.clipEnabled = true;
        this.visibilityStates = null;
        this.touchRotateEnabled = false;
        this.drawChildren = true;
        this.primaryPointerId = -1;
        this.secondaryPointerId = -1;
        this.gestureAxis = 0;
        this.rotationY = 15.0f;
        this.rotationX = -10.0f;
        this.zoomScale = 0.6f;
        this.depthSpacing = 25.0f;
        this.pressStateUpdater = new Runnable() {
            @Override
            public void run() {
                QBFrameLayout.this.updatePressState();
            }
        };
        LayoutDirectionUtils.applyLayoutDirection(this);
        this.helper = new SkinHelper(QBFrameLayout.this, true);
    }

    public QBFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.clipEnabled = true;
        this.visibilityStates = null;
        this.touchRotateEnabled = false;
        this.drawChildren = true;
        this.primaryPointerId = -1;
        this.secondaryPointerId = -1;
        this.gestureAxis = 0;
        this.rotationY = 15.0f;
        this.rotationX = -10.0f;
        this.zoomScale = 0.6f;
        this.depthSpacing = 25.0f;
        this.pressStateUpdater = new Runnable() {
            @Override
            public void run() {
                QBFrameLayout.this.updatePressState();
            }
        };
        LayoutDirectionUtils.applyLayoutDirection(this);
        this.helper = new SkinHelper(QBFrameLayout.this, true);
    }

    /**
     * Overlay views are drawn by dispatchDraw after the children. The list and its scratch rect
     * are created on first use, and an overlay already in the list is not added a second time.
     */
    public void addOverlayView(SkinChangeable overlayView) {
        if (this.overlayViews == null) {
            this.overlayViews = new ArrayList();
            this.overlayRect = new Rect();
        }
        if (!this.overlayViews.contains(overlayView)) {
            this.overlayViews.add(overlayView);
        }
    }

    /**
     * Does nothing when no overlay has been added.
     */
    public void removeOverlayView(SkinChangeable overlayView) {
        if (this.overlayViews != null && !this.overlayViews.isEmpty()) {
            this.overlayViews.remove(overlayView);
        }
    }

    /**
     * Names come from the view's Resources and are cached per id, including the fallback, so each
     * id is looked up once. An id with no entry is shown in hex padded to eight characters; for
     * example, 255 becomes 0x followed by six spaces and ff.
     */
    private String getResourceName(int resId) {
        String resourceName = (String) this.resourceNameCache.get(resId);
        if (resourceName == null) {
            try {
                resourceName = this.resources.getResourceEntryName(resId);
            } catch (Resources.NotFoundException e) {
                resourceName = String.format("0x%8x", new Object[]{Integer.valueOf(resId)});
            }
            this.resourceNameCache.put(resId, resourceName);
        }
        return resourceName;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Order matters: first the helper's under-layer, then the children, then the overlay
        // views, then the helper's state drawing and its top layer, so each later step paints over
        // the earlier ones.
        this.helper.drawOverlayBefore(canvas);
        super.dispatchDraw(canvas);
        if (this.overlayViews != null) {
            for (int i = 0; i < this.overlayViews.size(); i++) {
                SkinChangeable view = (SkinChangeable) this.overlayViews.get(i);
                if (view.shouldDrawOnParent()) {
                    // The overlay's drawing rect is mapped into this layout's coordinates, which
                    // requires the overlay to be a descendant. The canvas is then moved to that
                    // spot and clipped to the rect's size, so the overlay paints only over its own
                    // area.
                    view.getDrawingRect(this.overlayRect);
                    offsetDescendantRectToMyCoords((View) view, this.overlayRect);
                    canvas.save();
                    canvas.translate((float) this.overlayRect.left, (float) this.overlayRect.top);
                    canvas.clipRect(0, 0, this.overlayRect.width(), this.overlayRect.height());
                    // The flag is set only for this draw call, which lets the overlay tell this
                    // pass apart from its normal draw.
                    view.setDrawingOnParent(true);
                    view.draw(canvas);
                    view.setDrawingOnParent(false);
                    canvas.restore();
                }
            }
        }
        this.helper.drawState(canvas);
        this.helper.drawOverlayAfter(canvas);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void draw(Canvas canvas) {
        // The layered path runs only when both flags are set; otherwise the framework draws as
        // usual.
        if (this.touchRotateEnabled && this.use3D) {
            // draws the view hierarchy as rotated, depth-separated layers
            getLocationInWindow(this.windowLocation);
            // This layout's window position is the origin that each layer is later placed against.
            float zeroTx = (float) this.windowLocation[0];
            float zeroTy = (float) this.windowLocation[1];
            int count = canvas.save();
            float transX = ((float) getWidth()) / 2.0f;
            float transY = ((float) getHeight()) / 2.0f;
            this.camera.save();
            // Camera.rotate with three angles exists from API 12; below that level the picture is
            // only scaled.
            if (Build.VERSION.SDK_INT >= 12) {
                this.camera.rotate(this.rotationX, this.rotationY, 0.0f);
            }
            this.camera.getMatrix(this.matrix);
            this.camera.restore();
            // Translating by the centre before and after the camera matrix makes the rotation
            // pivot on the middle of the view instead of its top-left corner; the zoom uses the
            // same pivot.
            this.matrix.preTranslate(-transX, -transY);
            this.matrix.postTranslate(transX, transY);
            canvas.concat(this.matrix);
            canvas.scale(this.zoomScale, this.zoomScale, transX, transY);
            // Each pass drains the queue to empty, so a non-empty queue here throws AssertionError
            // rather than drawing leftover nodes.
            if (!this.pendingViews.isEmpty()) {
                throw new AssertionError("View queue is not empty.");
            }
            int childCount = getChildCount();
            // Direct children seed the walk at depth 0; this layout itself is not drawn as a
            // layer.
            for (int i = 0; i < childCount; i++) {
                DrawNode node = this.recordPool.obtain();
                node.set(getChildAt(i), 0);
                this.pendingViews.add(node);
            }
            while (!this.pendingViews.isEmpty()) {
                DrawNode node = this.pendingViews.removeFirst();
                View mview = node.view;
                int depth = node.depth;
                // view and depth are copied out first, so the node can go back to the pool right
                // away.
                node.reset();
                this.recordPool.recycle(node);
                // hide visible children so only this view's own content is drawn on its layer
                if (mview instanceof ViewGroup) {
                    // Visible children are hidden so that mview.draw paints only the view's own
                    // content. hiddenChildren is cleared for each group because it holds bits for
                    // one group at a time.
                    ViewGroup parent = (ViewGroup) mview;
                    this.hiddenChildren.clear();
                    int n = parent.getChildCount();
                    for (int i = 0; i < n; i++) {
                        View child = parent.getChildAt(i);
                        if (child.getVisibility() == 0) {
                            this.hiddenChildren.set(i);
                            child.setVisibility(4);
                        }
                    }
                }
                int save = canvas.save();
                // Each depth level shifts by rotation / 60 times depth * spacing * density.
                // Example: rotationY 15, rotationX -10, depth 2, spacing 25 and density 2 give
                // 0.25 * 100 = 25 to the right and -(-10 / 60 * 100) ≈ 16.7 down.
                float offsetXFactor = this.rotationY / 60.0f;
                float offsetYFactor = this.rotationX / 60.0f;
                canvas.translate(offsetXFactor * (depth * this.depthSpacing * this.density), -(offsetYFactor * (depth * this.depthSpacing * this.density)));
                mview.getLocationInWindow(this.windowLocation);
                // Moving by the view's window position minus this layout's puts the layer where
                // the view sits on screen.
                canvas.translate(((float) this.windowLocation[0]) - zeroTx, ((float) this.windowLocation[1]) - zeroTy);
                this.viewBounds.set(0, 0, mview.getWidth(), mview.getHeight());
                // debugPaint outlines every layer, even when drawChildren is off.
                canvas.drawRect(this.viewBounds, this.debugPaint);
                if (this.drawChildren) {
                    mview.draw(canvas);
                }
                if (this.drawLabels) {
                    int id = mview.getId();
                    // -1 is View.NO_ID, so views without an id get no label.
                    if (id != -1) {
                        canvas.drawText(getResourceName(id), this.labelX, this.labelY, this.debugPaint);
                    }
                }
                canvas.restoreToCount(save);
                // The children that were hidden are made visible again before they are queued one
                // level deeper, so visibility in the tree is as it was once the walk ends.
                if (mview instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) mview;
                    int n = parent.getChildCount();
                    for (int i = 0; i < n; i++) {
                        if (this.hiddenChildren.get(i)) {
                            View child = parent.getChildAt(i);
                            child.setVisibility(0);
                            DrawNode childNode = this.recordPool.obtain();
                            childNode.set(child, depth + 1);
                            this.pendingViews.add(childNode);
                        }
                    }
                }
            }
            canvas.restoreToCount(count);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // In 3D mode a change in one child shifts pixels across the rotated, layered picture, so
        // the whole layout is redrawn instead of only the child's rect.
        if (this.use3D) {
            invalidate();
        }
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public SkinHelper getSkinHelper() {
        return this.helper;
    }

    public void lockTouch() {
        this.touchLocked = true;
    }

    /**
     * Acts only when the helper's focusFlag is set. It feeds the current pressed state back
     * through setPressed, so the helper's pressed drawing catches up with the framework's state.
     */
    void updatePressState() {
        if (this.helper.focusFlag) {
            if (isPressed()) {
                setPressed(true);
            } else {
                setPressed(false);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In rotate mode this layout takes every touch from its children, so gestures drive the 3D
        // view.
        return (this.use3D && this.touchRotateEnabled) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.touchLocked) {
            return true;
        }

        if (!this.use3D) {
            boolean ok = super.onTouchEvent(event);
            // Below API 16 the helper's pressed drawing is refreshed here: on ACTION_DOWN after
            // the tap timeout has passed, and on any other action right away.
            if (DeviceUtils.getSdkVersion() < 16) {
                if (event.getAction() == 0) {
                    postDelayed(this.pressStateUpdater, (long) ViewConfiguration.getTapTimeout());
                } else {
                    updatePressState();
                }
            }
            return ok;
        }
        // use3D without touchRotateEnabled keeps the normal touch handling.
        if (!this.touchRotateEnabled) {
            return super.onTouchEvent(event);
        }
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            // ACTION_DOWN and ACTION_POINTER_DOWN fill the first free slot; a third finger is not
            // tracked.
            case 0:
            case 5: {
                int pointerIndex = actionMasked == 0 ? 0 : event.getActionIndex();
                if (this.primaryPointerId == -1) {
                    this.primaryPointerId = event.getPointerId(pointerIndex);
                    this.primaryX = event.getX(pointerIndex);
                    this.primaryY = event.getY(pointerIndex);
                    break;
                }
                if (this.secondaryPointerId == -1) {
                    this.secondaryPointerId = event.getPointerId(pointerIndex);
                    this.secondaryX = event.getX(pointerIndex);
                    this.secondaryY = event.getY(pointerIndex);
                }
                break;
            }
            // ACTION_UP, ACTION_CANCEL and ACTION_POINTER_UP. When the primary finger lifts, the
            // secondary takes its place, which leaves the primary slot empty if there was no
            // secondary. The gesture axis resets whenever a tracked finger leaves.
            case 1:
            case 3:
            case 6: {
                int pointerId = event.getPointerId(actionMasked != 6 ? 0 : event.getActionIndex());
                if (this.primaryPointerId == pointerId) {
                    this.primaryPointerId = this.secondaryPointerId;
                    this.primaryX = this.secondaryX;
                    this.primaryY = this.secondaryY;
                    this.secondaryPointerId = -1;
                    this.gestureAxis = 0;
                    break;
                }
                if (this.secondaryPointerId == pointerId) {
                    this.secondaryPointerId = -1;
                    this.gestureAxis = 0;
                }
                break;
            }
            // ACTION_MOVE.
            case 2: {
                if (this.secondaryPointerId == -1) {
                    // single pointer: drag rotates the layers
                    int pCount = event.getPointerCount();
                    // One finger rotates the picture: a drag across the full width turns it 90
                    // degrees. Example: width 1080 and dX 120 give 120 / 1080 * 90 = 10, so
                    // rotationY 15 becomes 25. Vertical drags turn rotationX with the opposite
                    // sign. Both angles stay within ±60.
                    for (int i = 0; i < pCount; i++) {
                        if (this.primaryPointerId == event.getPointerId(i)) {
                            float x = event.getX(i);
                            float y = event.getY(i);
                            float dX = x - this.primaryX;
                            float dY = y - this.primaryY;
                            float dRotationY = dX / getWidth() * 90.0f;
                            float dRotationX = -dY / getHeight() * 90.0f;
                            this.rotationY = Math.min(Math.max(dRotationY + this.rotationY, -60.0f), 60.0f);
                            this.rotationX = Math.min(Math.max(this.rotationX + dRotationX, -60.0f), 60.0f);
                            this.primaryX = x;
                            this.primaryY = y;
                            invalidate();
                        }
                    }
                    break;
                }
                // two pointers: vertical pinch zooms, horizontal pinch changes layer spacing
                int primary = event.findPointerIndex(this.primaryPointerId);
                // Indices are looked up by pointer id because a pointer's index can change between
                // events.
                int secondary = event.findPointerIndex(this.secondaryPointerId);
                float pX = event.getX(primary);
                float pY = event.getY(primary);
                float sX = event.getX(secondary);
                float sY = event.getY(secondary);
                float dPX = pX - this.primaryX;
                float dPY = pY - this.primaryY;
                float dSX = sX - this.secondaryX;
                float dSY = sY - this.secondaryY;
                // The axis is picked once the summed movement of both fingers along x or along y
                // exceeds twice touchSlop; the larger sum wins and stays until a finger lifts.
                if (this.gestureAxis == 0) {
                    float dXCrossPoint = Math.abs(dPX) + Math.abs(dSX);
                    float dYCrossPoint = Math.abs(dPY) + Math.abs(dSY);
                    if (dXCrossPoint > this.touchSlop * 2.0f || dYCrossPoint > this.touchSlop * 2.0f) {
                        if (dXCrossPoint > dYCrossPoint) {
                            this.gestureAxis = -1;
                        } else {
                            this.gestureAxis = 1;
                        }
                    }
                }
                // Vertical pinch: the change in the gap between the fingers is added as a fraction
                // of the height, so spreading them apart by 10 % of the height raises zoomScale by
                // 0.1 before the clamp to 0.33-2.
                if (this.gestureAxis == 1) {
                    if (pY >= sY) {
                        this.zoomScale += dPY / getHeight() - dSY / getHeight();
                    } else {
                        this.zoomScale += dSY / getHeight() - dPY / getHeight();
                    }
                    this.zoomScale = Math.min(Math.max(this.zoomScale, 0.33f), 2.0f);
                    invalidate();
                } else if (this.gestureAxis == -1) {
                    // Horizontal pinch works the same way on depthSpacing, using the change in the
                    // gap as a percentage of the width, clamped to 10-100.
                    if (pX >= sX) {
                        float spacing = this.depthSpacing;
                        this.depthSpacing = dPX / getWidth() * 100.0f - dSX / getWidth() * 100.0f + spacing;
                    } else {
                        float spacing = this.depthSpacing;
                        this.depthSpacing = dSX / getWidth() * 100.0f - dPX / getWidth() * 100.0f + spacing;
                    }
                    this.depthSpacing = Math.min(Math.max(this.depthSpacing, 10.0f), 100.0f);
                    invalidate();
                }
                // Positions are updated only once an axis is chosen, so small moves keep adding up
                // toward the slop threshold instead of being dropped.
                if (this.gestureAxis != 0) {
                    this.primaryX = pX;
                    this.primaryY = pY;
                    this.secondaryX = sX;
                    this.secondaryY = sY;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void requestLayout() {
        // helper is assigned only after the superclass constructor returns, so any earlier call
        // goes straight through. While the helper flags a background update, one layout request is
        // swallowed and the flag is cleared.
        if (this.helper == null || !this.helper.updatingBackground) {
            super.requestLayout();
        } else {
            this.helper.updatingBackground = false;
        }
    }

    /**
     * FrameLayout skips its own drawing by default, so drawing is switched on for the new provider
     * to take effect.
     */
    public void setStyleProvider(OverlayInfo provider) {
        this.helper.overlay = provider;
        setWillNotDraw(false);
    }

    public void setSkin(String normal, String pressed) {
        // Two-state shorthand: the other states stay at SkinHelper.undefinedValue, and alpha 255
        // is fully opaque.
        setSkin(normal, pressed, SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue, 255);
    }

    public void setSkin(String normal, String pressed, String disabled, String selected, String focused, int alpha) {
        this.helper.setStateBackgrounds(normal, pressed, disabled, selected, focused, alpha);
    }

    @Override
    public void setAnimation(Animation animation) {
        // The framework receives the animation only when deferAnimation returns false.
        if (!this.helper.deferAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    /**
     * Each state setter tells the helper before the framework applies the change. setSelected goes
     * through setPressedState, the same call that setPressed uses.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.helper.applyDisabledState(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        this.helper.setPressedState(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        this.helper.setPressedState(selected);
        super.setSelected(selected);
    }

    @Override
    public void setVisibility(int visibility) {
        this.helper.setVisibilityWithAnimation(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void refreshTheme() {
        // Backgrounds are reloaded only when the helper holds one, and children that implement
        // ThemeListener are refreshed recursively.
        if (this.helper.hasBackground()) {
            this.helper.reloadBackgrounds();
        }
        int N = getChildCount();
        if (N > 0) {
            for (int i = 0; i < N; i++) {
                View child = getChildAt(i);
                if (child instanceof ThemeListener) {
                    ((ThemeListener) child).refreshTheme();
                }
            }
        }
        // getView runs after reset, so its tint lands on a freshly reset helper. It tints only
        // when helper.animated is set: Integer.MIN_VALUE when QBUIAppEngine.sIsDayMode is false,
        // otherwise Integer.MAX_VALUE through getTitle.
        this.helper.reset();
        getView();
    }

    private void getTitle() {
        this.helper.setTintColor(Integer.MAX_VALUE);
    }

    private void getView() {
        if (this.helper.animated) {
            if (!QBUIAppEngine.sIsDayMode) {
                applySkin(Integer.MIN_VALUE);
            } else {
                getTitle();
            }
        }
    }

    private void applySkin(int tintColor) {
        this.helper.setTintColor(tintColor);
    }
}
