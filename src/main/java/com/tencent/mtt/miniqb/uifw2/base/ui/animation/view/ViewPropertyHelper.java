/*
 * wrap keeps one helper per view in a static WeakHashMap, and each helper refers to its view only
 * through a WeakReference, so neither the map nor the helper keeps a view alive. Every getter
 * reads the live view property and every setter writes it; once the view has been collected,
 * getters return the identity values (alpha and scale 1, translation, rotation and position 0) and
 * setters do nothing.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Reads and writes a view's transform properties (translation, scale, rotation, position, alpha).
 * It is an Animation so that a view can carry it as its animation below API 11 (SkinHelper looks
 * for it there); from API 11 on every call goes to the view's own property.
 */
public final class ViewPropertyHelper extends Animation {
    /**
     * The values hold their views only weakly, so an entry's key can still be collected and the
     * entry then drops out of the map.
     */
    private static final WeakHashMap<View, ViewPropertyHelper> HELPERS = new WeakHashMap<View, ViewPropertyHelper>();

    private final WeakReference<View> viewRef;

    private ViewPropertyHelper(View view) {
        viewRef = new WeakReference<View>(view);
    }

    /** One helper per view, created on first use. */
    public static ViewPropertyHelper wrap(View view) {
        // The same view always gets the same instance back; a null view is accepted as a
        // WeakHashMap key and yields a helper whose getters return the defaults.
        ViewPropertyHelper helper = HELPERS.get(view);
        if (helper == null) {
            helper = new ViewPropertyHelper(view);
            HELPERS.put(view, helper);
        }
        return helper;
    }

    public float getAlpha() { View v = viewRef.get(); return v == null ? 1f : v.getAlpha(); }
    public void setAlpha(float value) { View v = viewRef.get(); if (v != null) v.setAlpha(value); }
    public float getTranslationX() { View v = viewRef.get(); return v == null ? 0f : v.getTranslationX(); }
    public void setTranslationX(float value) { View v = viewRef.get(); if (v != null) v.setTranslationX(value); }
    public float getTranslationY() { View v = viewRef.get(); return v == null ? 0f : v.getTranslationY(); }
    public void setTranslationY(float value) { View v = viewRef.get(); if (v != null) v.setTranslationY(value); }
    public float getScaleX() { View v = viewRef.get(); return v == null ? 1f : v.getScaleX(); }
    public void setScaleX(float value) { View v = viewRef.get(); if (v != null) v.setScaleX(value); }
    public float getScaleY() { View v = viewRef.get(); return v == null ? 1f : v.getScaleY(); }
    public void setScaleY(float value) { View v = viewRef.get(); if (v != null) v.setScaleY(value); }
    public float getRotation() { View v = viewRef.get(); return v == null ? 0f : v.getRotation(); }
    public void setRotation(float value) { View v = viewRef.get(); if (v != null) v.setRotation(value); }
    public float getRotationX() { View v = viewRef.get(); return v == null ? 0f : v.getRotationX(); }
    public void setRotationX(float value) { View v = viewRef.get(); if (v != null) v.setRotationX(value); }
    public float getRotationY() { View v = viewRef.get(); return v == null ? 0f : v.getRotationY(); }
    public void setRotationY(float value) { View v = viewRef.get(); if (v != null) v.setRotationY(value); }
    /**
     * getX and getY are the view's left and top edge plus its translation, so setX or setY changes
     * the translation, not the layout position.
     */
    public float getX() { View v = viewRef.get(); return v == null ? 0f : v.getX(); }
    public void setX(float value) { View v = viewRef.get(); if (v != null) v.setX(value); }
    public float getY() { View v = viewRef.get(); return v == null ? 0f : v.getY(); }
    public void setY(float value) { View v = viewRef.get(); if (v != null) v.setY(value); }
}
