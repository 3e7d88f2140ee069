/*
 * Extends LinearLayout and passes skin drawing, pressed, selected and disabled visuals, visibility
 * changes and animations to a SkinHelper, and takes part in theme refreshes. refreshTheme reloads
 * its own backgrounds, calls refreshTheme on direct children that are also theme listeners, and
 * then resets the helper and re-applies the day/night tint. dispatchDraw draws the helper's
 * overlay and state layers around the children. On SDK versions below 16, touch handling
 * re-applies the pressed state after the tap timeout.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.compat.layout.LayoutDirectionUtils;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

@SuppressLint("NewApi")
public class QBLinearLayout
        extends LinearLayout
        implements ThemeListener
{

    protected SkinHelper helper;
    /**
     * When true, onTouchEvent reports every event as handled and never passes it to the
     * superclass.
     */
    private boolean consumeTouch;
    /**
     * Posted on ACTION_DOWN so the pressed visuals are synced again once the tap timeout has
     * passed.
     */
    private Runnable pressResetTask = new Runnable() {

        public void run() {
            updatePressed();
        }
    };

    public QBLinearLayout(Context context) {
        // Skinning is enabled by default.
        this(context, true);
    }

    public QBLinearLayout(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        // Every constructor applies the layout direction before creating the helper.
        LayoutDirectionUtils.applyLayoutDirection(this);
        helper = new SkinHelper(this, true);
    }

    public QBLinearLayout(Context context, AttributeSet attributeset, int defStyle) {
        super(context, attributeset, defStyle);
        LayoutDirectionUtils.applyLayoutDirection(this);
        helper = new SkinHelper(this, true);
    }

    public QBLinearLayout(Context context, boolean enableSkin) {
        super(context);
        LayoutDirectionUtils.applyLayoutDirection(this);
        helper = new SkinHelper(this, enableSkin);
    }

    private void applyMaxAlpha() {
        helper.setTintColor(Integer.MAX_VALUE);
    }

    private void setLevel(int level) {
        helper.setTintColor(level);
    }

    /**
     * The tint is touched only when helper.animated is set: Integer.MIN_VALUE in night mode and
     * Integer.MAX_VALUE in day mode.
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

    public void onWebViewCreated(OverlayInfo overlay) {
        helper.overlay = overlay;
        // ViewGroups skip their own drawing by default, so this flag is cleared so that the
        // overlay gets painted.
        setWillNotDraw(false);
    }

    public void setSkinNames(String normalBackground, String normalColor, String pressedBackground, String pressedColor) {
        // Leaves the disabled background undefined and uses alpha 255, which is fully opaque.
        applySkin(normalBackground, normalColor, pressedBackground, pressedColor, SkinHelper.undefinedValue, 255);
    }

    @Override
    public void refreshTheme() {
        // Backgrounds are reloaded only when the helper already has one.
        if (helper.hasBackground()) {
            helper.reloadBackgrounds();
        }
        int childCount = this.getChildCount();
        if (childCount > 0) {
            // Only direct children are visited; deeper descendants are reached through their own
            // refreshTheme.
            for (int i = 0; i < childCount; ++i) {
                View childView = this.getChildAt(i);
                if (childView instanceof ThemeListener) {
                    ((ThemeListener) childView).refreshTheme();
                }
            }
        }
        // The reset and day/night tint run after the children have been refreshed.
        helper.reset();
        refreshDayNightMode();
    }

    public void setDefaultSkin(String normalBackground, String normalColor) {
        // Sets only the normal-state skin; the pressed and disabled slots stay undefined.
        applySkin(normalBackground, normalColor, SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue, 255);
    }

    public void applySkin(String normalBackground, String normalColor, String pressedBackground, String pressedColor, String disabledBackground, int alpha) {
        helper.setStateBackgrounds(normalBackground, normalColor, pressedBackground, pressedColor, disabledBackground, alpha);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawing order is: overlay before, children, state layer, overlay after. The listed
        // exceptions, including StackOverflowError, are swallowed, which skips the rest of this
        // view's drawing for that frame instead of propagating.
        try {
            helper.drawOverlayBefore(canvas);
            super.dispatchDraw(canvas);
            helper.drawState(canvas);
            helper.drawOverlayAfter(canvas);
        } catch (IllegalArgumentException iae) {

        } catch (RuntimeException re) {

        } catch (java.lang.StackOverflowError iae) {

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
        boolean handled = false;
        if (consumeTouch) {
            handled = true;
        } else {
            handled = super.onTouchEvent(event);
            // On SDK below 16, ACTION_DOWN schedules a delayed sync, and every other action syncs
            // the pressed state immediately.
            if (DeviceUtils.getSdkVersion() < 16) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    postDelayed(pressResetTask, ViewConfiguration.getTapTimeout());
                } else {
                    updatePressed();
                }
            }
        }

        return handled;
    }

    @Override
    public void requestLayout() {
        // While helper.updatingBackground is set, one layout request is absorbed and the flag is
        // cleared. The null check covers calls made before the helper field is assigned.
        if (helper != null && helper.updatingBackground) {
            helper.updatingBackground = false;
        } else {
            super.requestLayout();
        }
    }


    @Override
    public void setAnimation(Animation animation) {
        // The animation reaches the superclass only when the helper declines to defer it.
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
        // The helper is updated first, then the view's own enabled flag changes.
        helper.applyDisabledState(enable);
        super.setEnabled(enable);
    }

    @Override
    public void setPressed(boolean pressed) {
        helper.setPressedState(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection uses the same helper pressed-state visuals as pressing.
        helper.setPressedState(selected);
        super.setSelected(selected);
    }

    @Override
    public void setVisibility(int visibility) {
        helper.setVisibilityWithAnimation(visibility);
        super.setVisibility(visibility);
    }

    /**
     * Runs only when helper.focusFlag is set. It passes the current isPressed value back through
     * setPressed so that the helper's pressed state matches the view.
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
}
