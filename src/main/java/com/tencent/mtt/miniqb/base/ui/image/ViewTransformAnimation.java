/*
 * Applies a stored alpha and a 2D or 3D transform to a view through a zero-length animation with
 * fill-after, so the values stay in effect after the animation ends. of keeps one instance per
 * view in a weak map. On each draw pass, applyTransformation writes the stored alpha and builds
 * the matrix from rotation, then scale, then translation. setAlpha stores a new value and
 * invalidates the view so the next draw picks it up.
 */
package com.tencent.mtt.miniqb.base.ui.image;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * Compares the SDK version, parsed from its string field, against 11.
     */
    public static final boolean SDK_BELOW_11 = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
    /**
     * Views are weak keys, so an entry does not keep its view alive. Each animation holds its view
     * only through viewRef.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> instances;

    private final Camera camera;
    private boolean usePivot;
    private float pivotX;
    private float pivotY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float alpha;
    private float scaleX;
    private float scaleY;
    private float translationX;
    private float translationY;
    private final RectF boundsF;
    private final RectF boundsTemp;
    private final Matrix matrix;
    private final WeakReference<View> viewRef;

    static {
        instances = new WeakHashMap<View, ViewTransformAnimation>();
    }

    private ViewTransformAnimation(View view) {
        alpha = 1f;
        scaleX = 1f;
        scaleY = 1f;
        boundsF = new RectF();
        boundsTemp = new RectF();
        matrix = new Matrix();
        camera = new Camera();
        setDuration(0L);
        setFillAfter(true);
        if (view != null) {
            view.setAnimation(this);
        }

        viewRef = new WeakReference<View>(view);
    }

    public static ViewTransformAnimation of(View view) {
        ViewTransformAnimation anim = instances.get(view);
        // A cached instance is reused only while it is still the view's current animation.
        // Otherwise a new one replaces it and attaches itself in its constructor. A null view
        // always gets a fresh instance.
        if (anim == null||view == null || anim != view.getAnimation()) {
            anim = new ViewTransformAnimation(view);
            instances.put(view, anim);
        }
        return anim;
    }

    private void applyMatrix(Matrix matrix, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        // The pivot defaults to the view's centre unless usePivot is set.
        float centerX = this.usePivot ? this.pivotX : width / 2f;
        float centerY = this.usePivot ? this.pivotY : height / 2f;
        float rotX = this.rotationX;
        float rotY = this.rotationY;
        float rotZ = this.rotationZ;
        if (rotX != 0f || rotY != 0f || rotZ != 0f) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotX);
            camera.rotateY(rotY);
            camera.rotateZ(-rotZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Translating by the pivot before and after makes the camera rotation turn about the
            // pivot instead of the top-left origin.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
        float scX = this.scaleX;
        float scY = this.scaleY;
        if (scX != 1f || scY != 1f) {
            matrix.postScale(scX, scY);
            // Shifts the scaled view back so the pivot stays in place. Example: width 100, centerX
            // 50, scX 2: scaling moves x 50 to 100, then the shift of -(0.5)*(200-100) = -50
            // brings it back to 50.
            matrix.postTranslate(-(centerX / width) * (scX * width - width), -(centerY / height) * (scY * height - height));
        }
        matrix.postTranslate(this.translationX, this.translationY);
    }

    public void setAlpha(float alpha) {
        // Invalidates only on a real change, because redrawing is what reapplies the
        // transformation.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // If the view has been collected, the transformation is left as given.
        View view = viewRef.get();
        if (view != null) {
            transformation.setAlpha(this.alpha);
            applyMatrix(transformation.getMatrix(), view);
        }
    }
}
