/*
 * Forwards each property call to the view's own ViewPropertyAnimator and starts it through that
 * animator. start() installs a listener that relays lifecycle callbacks to the client listener,
 * runs start and end actions, and handles frame tracking. A fresh, unstarted ValueAnimator is used
 * as the key into the action maps. When an update callback is set, a separate 0 to 1 ValueAnimator
 * runs alongside and reports progress with the same duration, interpolator and start delay.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.property;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import com.tencent.mtt.miniqb.uifw2.monitor.perf.frame.FrameTimer;
import android.animation.Animator;
import android.animation.ValueAnimator;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
class PropertyViewAnimator extends ViewAnimator {
    /**
     * Held weakly; each method looks it up again and skips its work once it has been collected.
     */
    protected final WeakReference<ViewPropertyAnimator> animatorRef;
    private Interpolator interpolator;

    PropertyViewAnimator(View v){
        // View.animate() returns the view's own ViewPropertyAnimator, so settings made through
        // this object go straight into it.
        animatorRef = new WeakReference<ViewPropertyAnimator>(v.animate());
    }

    @Override
    public PropertyViewAnimator translationX(float x) {
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa!=null)
            vpa.translationX(x);
        return this;
    }

    @Override
    public PropertyViewAnimator duration(long time) {
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa!=null)
            vpa.setDuration(time);
        return this;
    }

    @Override
    public PropertyViewAnimator interpolator(Interpolator interpolator) {
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa!=null){
            vpa.setInterpolator(interpolator);
            // Kept so the progress animator in start() can use the same curve. It is cleared when
            // the view animation ends or is cancelled.
            this.interpolator = interpolator;
        }
        return this;
    }

    Animator.AnimatorListener listener;
    @Override
    public PropertyViewAnimator listener(Animator.AnimatorListener listener) {
        ViewPropertyAnimator vpa = animatorRef.get();
        // The listener is stored only while the view's animator is reachable; it is called from
        // the listener that start() installs.
        if (vpa!=null)
            this.listener = listener;
        return this;
    }

    @Override
    public PropertyViewAnimator withEndAction(Runnable endAction) {
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa!=null){
            // Any Throwable from the call is swallowed, so the chain continues without an end
            // action.
            try {
                vpa.withEndAction(endAction);
            }catch(Throwable e){

            }
        }
        return this;
    }

    @Override
    public void start(){
        long now = System.currentTimeMillis();
        // This animator is never started. It only acts as the key for this run's entries in
        // startActions and endActions.
        final ValueAnimator anim = ValueAnimator.ofFloat(1);
        final ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa==null)
            return;
        if (startAction!=null){
            startActions.put(anim,startAction);
            startAction=null;
        }
        if (endAction!=null){
            endActions.put(anim,endAction);
            endAction=null;
        }

        // setListener replaces any listener installed earlier on the shared ViewPropertyAnimator,
        // so callbacks go only to the current run. The client listener is passed null instead of
        // the animation.
        vpa.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener!=null)
                    listener.onAnimationCancel(null);
                interpolator=null;
                if (endActions!=null)
                    endActions.remove(anim);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting the layer flag and interpolator makes each of them apply to one run
                // only.
                withLayer=false;
                interpolator=null;
                if (listener!=null)
                    listener.onAnimationEnd(null);
                if (endActions!=null){
                    Runnable r = endActions.get(anim);
                    if (r!=null) r.run();
                    endActions.remove(anim);
                }
                if (tracking&&frameTracker!=null){
                    tracking=false;
                    trackTag=null;
                    frameTracker.stop(System.currentTimeMillis());
                    frameTracker=null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener!=null)
                    listener.onAnimationRepeat(null);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener!=null)
                    listener.onAnimationStart(null);
                if (startActions!=null){
                    Runnable r = startActions.get(anim);
                    if (r!=null) r.run();
                    startActions.remove(anim);
                }
                if (tracking){
                    frameTracker = new FrameTimer(trackTag);
                    frameTracker.start();
                }
            }
        });
        if (vpa!=null){

            if(withLayer)
                vpa.withLayer();
            if (updateCallback!=null){
                ValueAnimator ani = ValueAnimator.ofFloat(0f,1f);
                // vpa is non-null here, so this is the view animator's real duration rather than
                // the -1 fallback.
                ani.setDuration(getDuration());
                if (interpolator!=null)
                    ani.setInterpolator(interpolator);
                // Copying the start delay keeps progress updates in step with the view animation.
                ani.setStartDelay(vpa.getStartDelay());
                ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value runs from 0 to 1 and, with the shared interpolator,
                        // follows the same easing as the view.
                        updateCallback.update((Float)animation.getAnimatedValue());
                    }
                });
                ani.start();
            }
            vpa.start();
        }

    }

    @Override
    public ViewAnimator translationY(float y) {
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa!=null)
            vpa.translationY(y);
        return this;
    }

    @Override
    public ViewAnimator withStartAction(Runnable startAction) {
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa!=null){
            try {
                vpa.withStartAction(startAction);
            }catch(Throwable e){

            }
        }
        return this;
    }

    @Override
    public void cancel() {
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa!=null) {
            vpa.cancel();
            interpolator=null;
        }
    }

    protected boolean withLayer;
    @Override
    public PropertyViewAnimator withLayer() {
        withLayer=true;
        return this;
    }

    @Override
    public PropertyViewAnimator scaleX(float f) {
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa!=null)
            vpa.scaleX(f);
        return this;
    }

    /**
     * Returns -1 when the view's animator has been collected.
     */
    public long getDuration(){
        ViewPropertyAnimator vpa = animatorRef.get();
        long ret = -1;
        if (vpa!=null)
            ret = vpa.getDuration();
        return ret;
    }

    @Override
    public PropertyViewAnimator scaleY(float f) {
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa!=null)
            vpa.scaleY(f);
        return this;
    }

    @Override
    public PropertyViewAnimator alpha(float alpha) {
        ViewPropertyAnimator vpa = animatorRef.get();
        if (vpa!=null)
            vpa.alpha(alpha);
        return this;
    }
}
