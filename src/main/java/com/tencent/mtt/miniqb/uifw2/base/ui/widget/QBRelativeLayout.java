/*
 * Extends RelativeLayout with the same SkinHelper wiring as the linear variant: theme refresh that
 * recurses into listening children, helper overlay and state layers around child drawing, and
 * pressed-state syncing on SDK versions below 16. All three constructors enable skinning.
 * Differences from the linear variant: touch events always reach the superclass, the day/night
 * tint can be switched on or off through setDayNightEnabled, and the drawing catch blocks cover
 * runtime exceptions only.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.compat.layout.LayoutDirectionUtils;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

public class QBRelativeLayout
        extends RelativeLayout
        implements ThemeListener
{

    /**
     * Public so that outside code can reach the helper directly; it is assigned in every
     * constructor through initHelper.
     */
    public SkinHelper helper;
    /**
     * Posted on ACTION_DOWN so the pressed visuals are synced again once the tap timeout has
     * passed.
     */
    private Runnable pressResetTask = new Runnable() {

        public void run() {
            updatePressed();
        }
    };

    public QBRelativeLayout(Context context) {
        super(context);
        initHelper(true);
    }

    public QBRelativeLayout(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        initHelper(true);
    }

    public QBRelativeLayout(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        initHelper(true);
    }

    private void setLevel(int level) {
        helper.setTintColor(level);
    }

    private void applyMaxAlpha() {
        helper.setTintColor(Integer.MAX_VALUE);
    }

    private void initHelper(boolean enableSkin) {
        // The layout direction is applied before the helper is created.
        LayoutDirectionUtils.applyLayoutDirection(this);
        helper = new SkinHelper(this, enableSkin);
    }

    /**
     * Only when helper.animated is set: night mode tints with Integer.MIN_VALUE and day mode with
     * Integer.MAX_VALUE.
     */
    private void refreshDayNightMode() {
        if (helper.animated) {
            if (!QBUIAppEngine.sIsDayMode) {
                setLevel(Integer.MIN_VALUE);
            } else {
                applyMaxAlpha();
            }
        }
    }

    /**
     * Runs only when helper.focusFlag is set. It re-applies the current pressed value so that the
     * helper matches the view.
     */
    void updatePressed() {
        if (helper.focusFlag) {
            if (this.isPressed()) {
                setPressed(true);
            } else {
                setPressed(false);
            }
        }
    }

    public void setPainter(OverlayInfo o) {
        helper.overlay = o;
        // ViewGroups skip their own drawing by default, so this flag is cleared for the overlay to
        // be painted.
        setWillNotDraw(false);
    }

    public void setDayNightEnabled(boolean flag) {
        helper.animated = flag;
        // Applies the tint right away; turning the flag off leaves the last tint in place.
        refreshDayNightMode();
    }

    @Override
    public void refreshTheme() {
        if (this.helper.hasBackground()) {
            helper.reloadBackgrounds();
        }
        int childCount = getChildCount();
        if (childCount > 0) {
            View childView;
            // Only direct children are visited; nested ones refresh through their own
            // refreshTheme.
            for (int i = 0; i < childCount; ++i) {
                childView = getChildAt(i);
                if (childView instanceof ThemeListener) {
                    ((ThemeListener) childView).refreshTheme();
                }
            }
        }
        // The reset and tint run after the children have been refreshed.
        helper.reset();
        refreshDayNightMode();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // Drawing order is: overlay before, children, state layer, overlay after. A runtime
            // exception drops the remaining steps for this frame.
            helper.drawOverlayBefore(canvas);
            super.dispatchDraw(canvas);
            helper.drawState(canvas);
            helper.drawOverlayAfter(canvas);
        } catch (IllegalArgumentException iae) {
        } catch (RuntimeException re) {
        }
    }

    @Override
    public SkinHelper getSkinHelper() {
        return helper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (IllegalArgumentException iae) {
        } catch (RuntimeException re) {
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = super.onTouchEvent(event);
        // On SDK below 16, ACTION_DOWN schedules a delayed sync, and every other action syncs
        // immediately.
        if (DeviceUtils.getSdkVersion() < 16) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                postDelayed(pressResetTask, ViewConfiguration.getTapTimeout());
            } else {
                updatePressed();
            }
        }
        return flag;
    }

    @Override
    public void requestLayout() {
        // One request is absorbed while the helper is updating a background, and the flag is then
        // cleared. The null check covers calls made before the helper is assigned.
        if (helper == null || !helper.updatingBackground) {
            super.requestLayout();
        } else
            helper.updatingBackground = false;
    }


    @Override
    public void setAnimation(Animation animation) {
        // The animation reaches the superclass only when the helper does not defer it.
        if (!helper.deferAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean flag) {
        super.setChildrenDrawingCacheEnabled(flag);
    }

    @Override
    public void setEnabled(boolean enable) {
        // The helper learns the new enabled value before the view's own flag changes.
        helper.applyDisabledState(enable);
        super.setEnabled(enable);
    }

    @Override
    public void setPressed(boolean flag) {
        helper.setPressedState(flag);
        super.setPressed(flag);
    }

    @Override
    public void setSelected(boolean flag) {
        // Selection reuses the pressed-state visuals.
        helper.setPressedState(flag);
        super.setSelected(flag);
    }

    @Override
    public void setVisibility(int i) {
        helper.setVisibilityWithAnimation(i);
        super.setVisibility(i);
    }
}
