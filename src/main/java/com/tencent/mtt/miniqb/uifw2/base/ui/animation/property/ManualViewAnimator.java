/*
 * Animates a view's translation, scale and alpha by hand, using one ValueAnimator per batch of
 * queued changes. Each property call captures the current value and the distance to the target,
 * then reposts a single runnable to the view. When that runnable runs, or when start() is called,
 * flush() moves every queued change into a ChangeSet and starts its ValueAnimator. UpdateListener
 * writes start plus delta times fraction to the view on each frame, and runs the per-batch start
 * and end actions. The listener and frame tracking are shared across batches, and queuing a
 * property removes it from any batch that is still running.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.property;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Interpolator;

import com.tencent.mtt.miniqb.uifw2.monitor.perf.frame.FrameTimer;
import android.animation.Animator;
import android.animation.ValueAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Groups property changes queued before the next frame into one ValueAnimator. Each change stores
 * a start value and a delta, captured when it is queued, and applies them by the animated
 * fraction.
 */
@SuppressLint("NewApi")
class ManualViewAnimator  extends ViewAnimator {
    // Bit flags identifying the animated view properties
    static final int TRANSLATIONX = 1;
    static final int TRANSLATIONY = 2;
    static final int SCALEX = 4;
    static final int SCALEY = 8;
    static final int ROTATION = 16;
    static final int ROTATIONX = 32;
    static final int ROTATIONY = 64;
    static final int X = 128;
    static final int Y = 256;
    static final int ALPHA = 512;

    /**
     * Held weakly, so a pending animation does not keep the view alive; every access checks for
     * null and does nothing if the view is gone.
     */
    final WeakReference<View> viewRef;

    ManualViewAnimator(View v){
        viewRef = new WeakReference<View>(v);
    }

    /**
     * Reads the property named by one bit flag. It returns 0 when the view has been collected or
     * the flag is not one of the ten known bits.
     */
    float getValue(int property){
        View view = viewRef.get();
        if (view!=null)
        switch (property){
            case X:
                return view.getX();
            case Y:
                return view.getY();
            case TRANSLATIONX:
                return view.getTranslationX();
            case TRANSLATIONY:
                return view.getTranslationY();
            case ALPHA:
                return view.getAlpha();
            case ROTATION:
                return view.getRotation();
            case ROTATIONX:
                return view.getRotationX();
            case ROTATIONY:
                return view.getRotationY();
            case SCALEX:
                return view.getScaleX();
            case SCALEY:
                return view.getScaleY();
        }
        return 0;
    }

    /**
     * Writes one property by bit flag; an unknown flag or a collected view leaves everything
     * unchanged.
     */
    void setValue(int property,float value){
        View view = viewRef.get();
        if (view!=null)
        switch (property){
            case X:
                view.setX(value);
                break;
            case Y:
                view.setY(value);
                break;
            case TRANSLATIONX:
                view.setTranslationX(value);
                break;
            case TRANSLATIONY:
                view.setTranslationY(value);
                break;
            case ALPHA:
                view.setAlpha(value);
                break;
            case ROTATION:
                view.setRotation(value);
                break;
            case ROTATIONX:
                view.setRotationX(value);
                break;
            case ROTATIONY:
                view.setRotationY(value);
                break;
            case SCALEX:
                view.setScaleX(value);
                break;
            case SCALEY:
                view.setScaleY(value);
                break;
        }
    }

    @Override
    public ViewAnimator translationX(float x) {
        animateProperty(TRANSLATIONX,x);
        return this;
    }

    @Override
    public ViewAnimator scaleX(float value) {
        animateProperty(SCALEX,value);
        return this;
    }

    @Override
    public ViewAnimator scaleY(float value) {
        animateProperty(SCALEY,value);
        return this;
    }

    /**
     * These settings persist across batches and are never reset. Each flush applies only those
     * whose has-flag is set, and otherwise the ValueAnimator defaults hold.
     */
    boolean hasDuration=false;
    long duration;
    boolean hasStartDelay=false;
    long startDelay=0;
    boolean hasInterpolator=false;
    Interpolator interpolator;
    Animator.AnimatorListener listener=null;
    /**
     * A single instance serves as both the lifecycle listener and the update listener for every
     * batch animator; the animator passed in is used to find that batch's data.
     */
    UpdateListener updateListener=new UpdateListener();

    class UpdateListener implements Animator.AnimatorListener,ValueAnimator.AnimatorUpdateListener{

        @Override
        public void onAnimationCancel(Animator animation) {
            if (listener!=null)
                listener.onAnimationCancel(animation);
            if (endActions!=null)
                endActions.remove(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener!=null)
                listener.onAnimationEnd(animation);
            // The end action for this batch runs once and is then removed from the map.
            if (endActions!=null){
                Runnable r = endActions.get(animation);
                if (r!=null) r.run();
                endActions.remove(animation);
            }
            // Dropping the finished batch means later addChange calls no longer look at it. Once
            // no batch remains, the client listener is cleared, so it must be set again before the
            // next run.
            activeSets.remove(animation);
            if (activeSets.isEmpty())
                listener=null;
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
                listener.onAnimationRepeat(animation);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (listener!=null)
                listener.onAnimationStart(animation);
            if (startActions!=null){
                Runnable r = startActions.get(animation);
                if (r!=null) r.run();
                startActions.remove(animation);
            }
            if (tracking){
                frameTracker=new FrameTimer(trackTag);
                frameTracker.start();
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Values come from the start captured at queue time, not from the view's current
            // value. For example, translationX moving from 10 to 50 has delta 40, so at fraction
            // 0.25 it is set to 10 + 40 × 0.25 = 20.
            float fraction = animation.getAnimatedFraction();
            ChangeSet set = activeSets.get(animation);
            // Any transform bit in the mask causes an invalidate so that the moved or rotated view
            // is redrawn.
            if ((set.mask & (TRANSLATIONX|TRANSLATIONY|SCALEX|SCALEY|ROTATION|ROTATIONX|ROTATIONY|X|Y))!=0){
                View view = viewRef.get();
                if (view!=null)
                    view.invalidate();
            }
            ArrayList<PropertyChange> changes = set.changes;
            if (changes!=null){
                int s = changes.size();
                for (int i=0;i<s;i++){
                    PropertyChange change=changes.get(i);
                    float value = change.startValue+change.delta*fraction;
                    setValue(change.property,value);
                }
            }
            View view = viewRef.get();
            if (view!=null)
                view.invalidate();
        }
    }

    @Override
    public ViewAnimator withLayer() {
        return this;
    }

    @Override
    public ViewAnimator alpha(float alpha) {
        animateProperty(ALPHA,alpha);
        return this;
    }

    static class PropertyChange {
        int property;
        float startValue;
        float delta;
        PropertyChange(int property,float startValue,float delta){
            this.property=property;
            this.startValue=startValue;
            this.delta=delta;
        }
    }

    static class ChangeSet {
        int mask;
        ArrayList<PropertyChange> changes;
        ChangeSet(int mask,ArrayList<PropertyChange> changes){
            this.mask=mask;
            this.changes=changes;
        }

        /**
         * Removes the first change for the given property and clears its bit, so the running batch
         * stops writing that property. It returns false if the bit is not in the mask.
         */
        boolean cancelChange(int property){
            if ((mask&property)!=0&&changes!=null){
                int s = changes.size();
                for (int i=0;i<s;i++){
                    PropertyChange change = changes.get(i);
                    if (change.property==property){
                        // Returning right after the removal avoids indexing past the now shorter
                        // list.
                        changes.remove(i);
                        mask&=~property;
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Changes queued since the last flush; they all go into the next ChangeSet together.
     */
    ArrayList<PropertyChange> pendingChanges=new ArrayList<PropertyChange>();

    /**
     * Maps each running batch animator to its changes. Entries are added in flush and removed in
     * onAnimationEnd.
     */
    HashMap<Animator,ChangeSet> activeSets=new HashMap<Animator, ChangeSet>();

    @Override
    public ViewAnimator duration(long duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " +
                    duration);
        }
        hasDuration=true;
        this.duration=duration;
        return this;
    }

    @Override
    public ViewAnimator interpolator(Interpolator i) {
        this.hasInterpolator=true;
        this.interpolator=i;
        return this;
    }

    @Override
    public ViewAnimator listener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ViewAnimator withEndAction(Runnable endAction) {
        this.endAction=endAction;
        if (endAction!=null&&endActions==null)
            endActions=new HashMap<Animator, Runnable>();
        return this;
    }

    @Override
    public void start() {
        View view = viewRef.get();
        if (view!=null)
            view.removeCallbacks(frameRunnable);
        flush();
    }

    /**
     * The delta is taken against the value at call time. Calling alpha(1) while alpha is 0.4
     * stores start 0.4 and delta 0.6, no matter what another batch does to alpha afterwards.
     */
    void animateProperty(int property,float value){
        float start=getValue(property);
        float delta=value-start;
        addChange(property,start,delta);
    }

    /**
     * A newer request for a property takes it over from any running batch. A batch left with no
     * properties (mask 0) is cancelled outright.
     */
    void addChange(int property,float start,float delta){
        Animator toCancel=null;
        if (activeSets.size()>0){
            Iterator<Animator> iterator=activeSets.keySet().iterator();
            while (iterator.hasNext()){
                Animator anim=iterator.next();
                ChangeSet changes=activeSets.get(anim);
                if (changes.cancelChange(property)){
                    if (changes.mask==0){
                        toCancel=anim;
                        break;
                    }
                }
            }
        }

        // Cancelling after the loop matters because cancelling a ValueAnimator reaches
        // onAnimationEnd, which removes from activeSets. Doing it inside the loop would change the
        // map while it is being iterated.
        if (toCancel!=null) toCancel.cancel();
        PropertyChange chg = new PropertyChange(property,start,delta);
        pendingChanges.add(chg);
        View view = viewRef.get();
        if (view!=null) {
            // Removing before posting keeps at most one flush queued, so every change made before
            // the next run of the view's queue lands in the same batch.
            view.removeCallbacks(frameRunnable);
            view.post(frameRunnable);
        }
    }

    @Override
    public ViewAnimator translationY(float y) {
        animateProperty(TRANSLATIONY,y);
        return this;
    }

    @Override
    public ViewAnimator withStartAction(Runnable startAction) {
        this.startAction=startAction;
        if (startAction!=null&&startActions==null)
            startActions=new HashMap<Animator, Runnable>();
        return this;
    }

    @Override
    public void cancel() {
        if (activeSets.size()>0){
            // Iterates over a clone because each anim.cancel() can end that animator, and
            // onAnimationEnd removes it from activeSets.
            Set<Animator> animators = ((HashMap<Animator,ChangeSet>)activeSets.clone()).keySet();
            for (Animator anim:animators){
                anim.cancel();
            }
        }
        pendingChanges.clear();
        View view = viewRef.get();
        if (view!=null)
            view.removeCallbacks(frameRunnable);
    }

    void flush(){
        // The animated value is ignored; only the fraction from 0 to 1 drives the changes.
        ValueAnimator anim =ValueAnimator.ofFloat(1);
        // Pending changes are cloned and cleared so that calls made during or after this start
        // begin a new batch.
        ArrayList<PropertyChange> changes = (ArrayList<PropertyChange>)pendingChanges.clone();
        pendingChanges.clear();
        int size = changes.size();
        int mask=0;
        // The mask is the OR of the bits in the batch; translationX (1) together with alpha (512)
        // gives 513.
        for (int i=0;i<size;i++){
            PropertyChange change = changes.get(i);
            mask|=change.property;
        }

        if (startAction!=null) {
            // The map exists because withStartAction creates it whenever it stores a non-null
            // action. The action is tied to this animator and cleared so it fires for one batch
            // only.
            startActions.put(anim,startAction);
            startAction=null;
        }

        if (endAction!=null){
            endActions.put(anim,endAction);
            endAction=null;
        }

        activeSets.put(anim,new ChangeSet(mask,changes));
        anim.addUpdateListener(updateListener);
        anim.addListener(updateListener);
        if (hasStartDelay)
            anim.setStartDelay(startDelay);
        if (hasDuration)
            anim.setDuration(duration);
        if (hasInterpolator)
            anim.setInterpolator(interpolator);
        anim.start();
    }

    // Posted to the view so that changes queued in the same frame start together
    Runnable frameRunnable=new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };
}
