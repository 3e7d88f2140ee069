/*
 * Defines a fluent, platform-independent API for animating a view's translation, scale and alpha.
 * getAnimator chooses an implementation by SDK level and caches one per view, so repeated calls
 * return the same instance along with its pending state. The protected fields hold state that
 * subclasses use when they start runs: per-run start and end actions, frame tracking and a
 * progress callback.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.property;

import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import com.tencent.mtt.miniqb.uifw2.monitor.perf.frame.FrameTimer;
import android.animation.Animator;

import java.util.HashMap;
import java.util.WeakHashMap;

public abstract class ViewAnimator {
    /**
     * Keys are held weakly, so the cache does not by itself keep a view reachable.
     */
    private static final WeakHashMap<View, ViewAnimator> VIEW_ANIMATORS = new WeakHashMap<View, ViewAnimator>(0);

    // Returns the cached animator for the view, creating one suited to the platform level
    public static ViewAnimator getAnimator(View v){
        ViewAnimator ret = VIEW_ANIMATORS.get(v);
        if (ret==null) {
            // Build.VERSION.SDK is a string and is parsed to an int. For example, level 19
            // (KITKAT) takes the first branch, 16 to 18 use PropertyViewAnimator, and 11 to 15 use
            // ManualViewAnimator.
            int sdk = Integer.valueOf(Build.VERSION.SDK);
            if (sdk >= Build.VERSION_CODES.KITKAT) {
                ret = new KitKatViewAnimator(v);
            } else if (sdk >= 16) {
                ret = new PropertyViewAnimator(v);
            } else if (sdk >= 11) {
                ret = new ManualViewAnimator(v);
            } else {
                ret = new PreHoneycombViewAnimator(v);
            }

            VIEW_ANIMATORS.put(v,ret);
        }
        return ret;
    }

    public abstract ViewAnimator translationX(float x);

    public abstract ViewAnimator duration(long time);

    public abstract ViewAnimator interpolator(Interpolator interpolator);

    public abstract ViewAnimator listener(Animator.AnimatorListener listener);

    public abstract ViewAnimator withEndAction(Runnable endAction);

    public abstract void start();

    public abstract ViewAnimator translationY(float y);

    public abstract ViewAnimator withStartAction(Runnable startAction);

    /**
     * When tracking is set, a FrameTimer tagged with trackTag starts on animation start. It is
     * stopped, and both fields cleared, on end.
     */
    protected boolean tracking = false;
    protected String trackTag;
    protected FrameTimer frameTracker;

    protected HashMap<Animator, Runnable> startActions;
    protected HashMap<Animator, Runnable> endActions;
    /**
     * One pending action of each kind; the next start moves it into the matching map under that
     * run's animator.
     */
    protected Runnable startAction;
    protected Runnable endAction;

    public abstract void cancel();

    public abstract ViewAnimator withLayer();

    public abstract ViewAnimator scaleX(float f);

    public abstract ViewAnimator scaleY(float f);

    public abstract ViewAnimator alpha(float alpha);

    public interface ValueCallback2 {
        void update(float value);
    }

    /**
     * When set, it receives progress values from 0 to 1 during PropertyViewAnimator runs.
     */
    protected ValueCallback2 updateCallback;

}
