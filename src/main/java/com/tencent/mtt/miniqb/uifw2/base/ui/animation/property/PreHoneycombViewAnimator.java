/*
 * Animates translation, scale and alpha of one view by collecting property requests and running
 * them together on a single ValueAnimator. Each property call reads the view's current value,
 * queues a PropertyItem holding the start and the change, and reposts animateRunnable to the view,
 * so requests made before that runnable runs share one animator. startAnimation turns the queued
 * items into a PropertyGroup keyed by the new animator in runningGroups. The shared
 * AnimationListener looks that group up on every frame and drops it at the end. A new request for
 * a property that a running group already animates takes the property out of that group, and
 * cancels the animator if nothing is left.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.property;

import android.view.View;
import android.view.animation.Interpolator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewPropertyHelper;
import com.tencent.mtt.miniqb.uifw2.monitor.perf.frame.FrameTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Batches property requests made in the same frame into one ValueAnimator. Each animator maps to
 * a PropertyGroup in runningGroups, and every update applies start + delta * fraction for each
 * item in that group.
 */
class PreHoneycombViewAnimator extends ViewAnimator {
    /**
     * One listener serves every animator started here; it tells animators apart by looking them up
     * in runningGroups and in the start and end action maps.
     */
    AnimationListener animatorListener;
    /**
     * Posted by addPropertyItem and removed by start and cancel; each post is preceded by a
     * removal, so at most one queued start exists at a time.
     */
    Runnable animateRunnable;
    long duration;
    Interpolator interpolator;
    long startDelay = 0;
    boolean hasDuration = false;
    boolean hasStartDelay = false;
    boolean hasInterpolator = false;
    /**
     * Cleared by onAnimationEnd once no group remains running, so a listener set for one batch is
     * not kept for batches started later.
     */
    Animator.AnimatorListener listener = null;
    /**
     * Items requested since the last startAnimation; that method moves them into a group and
     * clears this list, and cancel discards them.
     */
    ArrayList<PropertyItem> pendingItems = new ArrayList<>();
    /**
     * One entry per started animator, added in startAnimation and removed in onAnimationEnd.
     */
    HashMap<Animator, PropertyGroup> runningGroups = new HashMap<>();
    final WeakReference<View> viewRef;

    class AnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        AnimationListener() {
        }

        /**
         * Runs the start action registered for this particular animator once, then removes it; if
         * tracking is set, begins a FrameTimer for the tracked tag.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            if (PreHoneycombViewAnimator.this.listener != null) {
                PreHoneycombViewAnimator.this.listener.onAnimationStart(animation);
            }
            if (PreHoneycombViewAnimator.this.startActions != null) {
                Runnable action = PreHoneycombViewAnimator.this.startActions.get(animation);
                if (action != null) {
                    action.run();
                }
                PreHoneycombViewAnimator.this.startActions.remove(animation);
            }
            if (PreHoneycombViewAnimator.this.tracking) {
                PreHoneycombViewAnimator.this.frameTracker = new FrameTimer(PreHoneycombViewAnimator.this.trackTag);
                PreHoneycombViewAnimator.this.frameTracker.start();
            }
        }

        /**
         * Runs and drops the end action, forgets the animator's group and ends frame tracking;
         * tracking is switched off here, so a later animation is tracked only if tracking is set
         * again.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (PreHoneycombViewAnimator.this.listener != null) {
                PreHoneycombViewAnimator.this.listener.onAnimationEnd(animation);
            }
            if (PreHoneycombViewAnimator.this.endActions != null) {
                Runnable action = PreHoneycombViewAnimator.this.endActions.get(animation);
                if (action != null) {
                    action.run();
                }
                PreHoneycombViewAnimator.this.endActions.remove(animation);
            }
            PreHoneycombViewAnimator.this.runningGroups.remove(animation);
            if (PreHoneycombViewAnimator.this.runningGroups.isEmpty()) {
                PreHoneycombViewAnimator.this.listener = null;
            }
            if (PreHoneycombViewAnimator.this.tracking && PreHoneycombViewAnimator.this.frameTracker != null) {
                PreHoneycombViewAnimator.this.tracking = false;
                PreHoneycombViewAnimator.this.trackTag = null;
                PreHoneycombViewAnimator.this.frameTracker.stop(System.currentTimeMillis());
                PreHoneycombViewAnimator.this.frameTracker = null;
            }
        }

        /**
         * ValueAnimator.cancel reports cancel before end, so removing the end action here means
         * onAnimationEnd finds none and a cancelled batch never runs it; the group itself is still
         * removed in onAnimationEnd.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            if (PreHoneycombViewAnimator.this.listener != null) {
                PreHoneycombViewAnimator.this.listener.onAnimationCancel(animation);
            }
            if (PreHoneycombViewAnimator.this.endActions != null) {
                PreHoneycombViewAnimator.this.endActions.remove(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (PreHoneycombViewAnimator.this.listener != null) {
                PreHoneycombViewAnimator.this.listener.onAnimationRepeat(animation);
            }
        }

        /**
         * Each item's value is start plus delta times the animated fraction: translationX moving
         * from 10 to 50 has start 10 and delta 40, so at fraction 0.25 it is set to 20.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            PropertyGroup group = PreHoneycombViewAnimator.this.runningGroups.get(animation);
            // 511 sets every id bit from 1 through 256, so this extra invalidate happens for any
            // group that animates something besides alpha.
            if ((group.activeMask & 511) != 0) {
                View target = PreHoneycombViewAnimator.this.viewRef.get();
                if (target != null) {
                    target.invalidate();
                }
            }
            ArrayList<PropertyItem> items = group.items;
            if (items != null) {
                int itemCount = items.size();
                for (int i = 0; i < itemCount; i++) {
                    PropertyItem item = items.get(i);
                    float value = item.startValue + (item.deltaValue * fraction);
                    PreHoneycombViewAnimator.this.applyProperty(item.propertyId, value);
                }
            }
            View target = PreHoneycombViewAnimator.this.viewRef.get();
            if (target != null) {
                target.invalidate();
            }
        }
    }

    PreHoneycombViewAnimator(View view) {
        this.viewRef = new WeakReference<>(view);
        this.animateRunnable = new Runnable() {
            @Override
            public void run() {
                PreHoneycombViewAnimator.this.startAnimation();
            }
        };
        this.animatorListener = new AnimationListener();
    }

    @Override
    public ViewAnimator scaleX(float value) {
        animateProperty(4, value);
        return this;
    }

    @Override
    public ViewAnimator scaleY(float value) {
        animateProperty(8, value);
        return this;
    }

    @Override
    public ViewAnimator alpha(float value) {
        animateProperty(512, value);
        return this;
    }

    /**
     * Cancels every running animator, which also runs onAnimationEnd for each, then drops queued
     * items and any posted start.
     */
    @Override
    public void cancel() {
        if (this.runningGroups.size() > 0) {
            // Iterates over a copy because each cancel reaches onAnimationEnd, which removes that
            // animator from runningGroups while the loop is still walking the keys.
            Iterator<Animator> it = ((HashMap) this.runningGroups.clone()).keySet().iterator();
            while (it.hasNext()) {
                Animator animator = it.next();
                animator.cancel();
            }
        }
        this.pendingItems.clear();
        View target = this.viewRef.get();
        if (target != null) {
            target.removeCallbacks(this.animateRunnable);
        }
    }

    @Override
    public ViewAnimator translationX(float value) {
        animateProperty(1, value);
        return this;
    }

    @Override
    public ViewAnimator translationY(float value) {
        animateProperty(2, value);
        return this;
    }

    /**
     * Stores the action for the next startAnimation, which moves it into startActions under the
     * new animator; a null clears the pending action, and the map is only created for a non-null
     * one.
     */
    @Override
    public ViewAnimator withStartAction(Runnable runnable) {
        this.startAction = runnable;
        if (runnable != null && this.startActions == null) {
            this.startActions = new HashMap<>();
        }
        return this;
    }

    @Override
    public ViewAnimator withEndAction(Runnable runnable) {
        this.endAction = runnable;
        if (runnable != null && this.endActions == null) {
            this.endActions = new HashMap<>();
        }
        return this;
    }

    @Override
    public ViewAnimator withLayer() {
        return null;
    }

    /**
     * Zero is accepted; the value and its flag stay set for every later batch, as nothing here
     * resets them.
     */
    @Override
    public ViewAnimator duration(long duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " + duration);
        }
        this.hasDuration = true;
        this.duration = duration;
        return this;
    }

    @Override
    public ViewAnimator interpolator(Interpolator interpolator) {
        this.hasInterpolator = true;
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public ViewAnimator listener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Skips the posted runnable and starts the queued items now; with nothing queued it still
     * starts an animator whose group has mask 0 and no items.
     */
    @Override
    public void start() {
        View target = this.viewRef.get();
        if (target != null) {
            target.removeCallbacks(this.animateRunnable);
        }
        startAnimation();
    }

    /**
     * The start value is read when the request is made, not when the animation begins: asking for
     * alpha 1 while the view is at 0.3 queues start 0.3 and delta 0.7.
     */
    void animateProperty(int property, float value) {
        float start = getPropertyValue(property);
        float delta = value - start;
        addPropertyItem(property, start, delta);
    }

    /**
     * Keeps one property from being driven by two animators at once: the loop strips the id from
     * running groups and stops at the first group that becomes empty.
     */
    void addPropertyItem(int propertyId, float startValue, float deltaValue) {
        if (this.runningGroups.size() > 0) {
            Animator emptiedAnimator = null;
            Set<Animator> keys = this.runningGroups.keySet();
            Iterator<Animator> it = keys.iterator();
            while (it.hasNext()) {
                Animator animator = it.next();
                PropertyGroup group = this.runningGroups.get(animator);
                if (group.removeProperty(propertyId) && group.activeMask == 0) {
                    emptiedAnimator = animator;
                    break;
                }
            }
            // The cancel comes after the loop because it reaches onAnimationEnd, which removes the
            // entry from runningGroups and would disturb the iteration.
            if (emptiedAnimator != null) {
                emptiedAnimator.cancel();
            }
        }
        PropertyItem item = new PropertyItem(propertyId, startValue, deltaValue);
        this.pendingItems.add(item);
        View target = this.viewRef.get();
        if (target != null) {
            target.removeCallbacks(this.animateRunnable);
            target.post(this.animateRunnable);
        }
    }

    // Property ids are single bits so that a group can track its properties in one mask.
    float getPropertyValue(int property) {
        switch (property) {
            case 1:
                return ViewPropertyHelper.wrap(this.viewRef.get()).getTranslationX();
            case 2:
                return ViewPropertyHelper.wrap(this.viewRef.get()).getTranslationY();
            case 4:
                return ViewPropertyHelper.wrap(this.viewRef.get()).getScaleX();
            case 8:
                return ViewPropertyHelper.wrap(this.viewRef.get()).getScaleY();
            case 16:
                return ViewPropertyHelper.wrap(this.viewRef.get()).getRotation();
            case 32:
                return ViewPropertyHelper.wrap(this.viewRef.get()).getRotationX();
            case 64:
                return ViewPropertyHelper.wrap(this.viewRef.get()).getRotationY();
            case 128:
                return ViewPropertyHelper.wrap(this.viewRef.get()).getX();
            case 256:
                return ViewPropertyHelper.wrap(this.viewRef.get()).getY();
            case 512:
                return ViewPropertyHelper.wrap(this.viewRef.get()).getAlpha();
            default:
                return 0.0f;
        }
    }

    /**
     * Ids not listed are ignored, matching getPropertyValue, which returns 0 for them.
     */
    void applyProperty(int property, float value) {
        switch (property) {
            case 1:
                ViewPropertyHelper.wrap(this.viewRef.get()).setTranslationX(value);
                return;
            case 2:
                ViewPropertyHelper.wrap(this.viewRef.get()).setTranslationY(value);
                return;
            case 4:
                ViewPropertyHelper.wrap(this.viewRef.get()).setScaleX(value);
                return;
            case 8:
                ViewPropertyHelper.wrap(this.viewRef.get()).setScaleY(value);
                return;
            case 16:
                ViewPropertyHelper.wrap(this.viewRef.get()).setRotation(value);
                return;
            case 32:
                ViewPropertyHelper.wrap(this.viewRef.get()).setRotationX(value);
                return;
            case 64:
                ViewPropertyHelper.wrap(this.viewRef.get()).setRotationY(value);
                return;
            case 128:
                ViewPropertyHelper.wrap(this.viewRef.get()).setX(value);
                return;
            case 256:
                ViewPropertyHelper.wrap(this.viewRef.get()).setY(value);
                return;
            case 512:
                ViewPropertyHelper.wrap(this.viewRef.get()).setAlpha(value);
                return;
            default:
                return;
        }
    }

    void startAnimation() {
        // The animator only supplies the fraction; the value it animates is unused, as each item
        // carries its own start and delta.
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0f});
        // Copying and clearing lets requests made while this batch runs collect into the next
        // batch. If the same id was queued twice, both items stay and the later one wins each
        // frame because it is applied last.
        ArrayList<PropertyItem> animatingItems = (ArrayList) this.pendingItems.clone();
        this.pendingItems.clear();
        int itemCount = animatingItems.size();
        int propertyMask = 0;
        for (int i = 0; i < itemCount; i++) {
            PropertyItem item = animatingItems.get(i);
            propertyMask |= item.propertyId;
        }
        // A non-null startAction means withStartAction already created startActions, and likewise
        // for end actions, so these puts need no null check.
        if (this.startAction != null) {
            this.startActions.put(animator, this.startAction);
            this.startAction = null;
        }
        if (this.endAction != null) {
            this.endActions.put(animator, this.endAction);
            this.endAction = null;
        }
        // The group is stored before the listeners are attached so that the first update can find
        // it.
        this.runningGroups.put(animator, new PropertyGroup(propertyMask, animatingItems));
        animator.addUpdateListener(this.animatorListener);
        animator.addListener(this.animatorListener);
        // Delay, duration and interpolator are applied only if set; otherwise ValueAnimator's own
        // values stay.
        if (this.hasStartDelay) {
            animator.setStartDelay(this.startDelay);
        }
        if (this.hasDuration) {
            animator.setDuration(this.duration);
        }
        if (this.hasInterpolator) {
            animator.setInterpolator(this.interpolator);
        }
        animator.start();
    }

    /**
     * activeMask holds the OR of the items' ids; removeProperty keeps the two in step.
     */
    static class PropertyGroup {
        public int activeMask;
        public ArrayList<PropertyItem> items;

        PropertyGroup(int activeMask, ArrayList<PropertyItem> items) {
            this.activeMask = activeMask;
            this.items = items;
        }

        /**
         * Returns true only when the id's bit is set and a matching item is found; it removes the
         * first match and clears the bit, so a mask of 5 (translationX and scaleX) becomes 1 after
         * removing 4.
         */
        boolean removeProperty(int property) {
            if ((this.activeMask & property) != 0 && this.items != null) {
                int count = this.items.size();
                for (int i = 0; i < count; i++) {
                    PropertyItem item = this.items.get(i);
                    if (item.propertyId == property) {
                        this.items.remove(i);
                        this.activeMask = (~property) & this.activeMask;
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Start and delta are fixed when the request is made; onAnimationUpdate only scales the delta.
     */
    static class PropertyItem {
        int propertyId;
        float startValue;
        float deltaValue;

        PropertyItem(int id, float start, float delta) {
            this.propertyId = id;
            this.startValue = start;
            this.deltaValue = delta;
        }
    }
}
