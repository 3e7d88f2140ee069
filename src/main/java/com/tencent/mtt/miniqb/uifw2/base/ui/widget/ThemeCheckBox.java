/*
 * Extends CheckBox and uses as its button image a state list built from four named drawable
 * resources, one for each sign combination of two state ids. refreshTheme rebuilds that state
 * list, so a theme change or an edited resource-name field takes effect. The state list drops to
 * half alpha when the state set matches one negated id. Drawing calls swallow runtime exceptions,
 * and requestLayout, setAnimation and setVisibility go through a SkinHelper.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.CheckBox;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.compat.layout.LayoutDirectionUtils;

public class ThemeCheckBox
        extends CheckBox
        implements ThemeListener {

    /**
     * These names are read each time applyDrawables runs, so a change shows only after
     * applyDrawables or refreshTheme. By default, the disabled entries reuse the normal resource
     * names.
     */
    public String offNormalResName = "uifw_theme_checkbox_off_fg_normal";
    public String onNormalResName = "uifw_theme_checkbox_on_fg_normal";
    public String offDisabledResName = "uifw_theme_checkbox_off_fg_normal";
    public String onDisabledResName = "uifw_theme_checkbox_on_fg_normal";
    private SkinHelper helper;
    /**
     * Starts at -2 and is replaced by the off-normal drawable's intrinsic size once that drawable
     * loads.
     */
    private int iconWidth = -2;
    private int iconHeight = -2;

    public ThemeCheckBox(Context context, boolean enableSkin) {
        super(context);
        helper = new SkinHelper(this, enableSkin);
        LayoutDirectionUtils.applyLayoutDirection(this);
        setGravity(Gravity.CENTER);
        applyDrawables();
        // A background color of 0 is transparent, leaving only the state-list image visible.
        setBackgroundColor(0);
    }

    public void applyDrawables(){
        StateListDrawable stateListDrawable = new StateListDrawable()
        {
            protected boolean onStateChange(int[] stateSet)
            {
                // Alpha is reset to 255 on every state change, so it drops to 128 only while the
                // matching state set holds.
                setAlpha(255);
                // A null or empty state set skips the match and keeps full alpha.
                if ((stateSet != null) && (stateSet.length > 0) && (StateSet.stateSetMatches(new int[] { -16842910 }, stateSet))) {
                    setAlpha(128);
                }
                return super.onStateChange(stateSet);
            }
        };
        Drawable offNormalDrawable = ResourceUtil.getDrawable(offNormalResName);
        // Each of the four entries fixes one sign for each of the two ids, so exactly one entry
        // matches any state set, and insertion order never decides between them.
        stateListDrawable.addState(new int[] { -16842912, 16842910 }, offNormalDrawable);
        Drawable onNormalDrawable = ResourceUtil.getDrawable(onNormalResName);
        stateListDrawable.addState(new int[] { 16842912, 16842910 }, onNormalDrawable);
        Drawable offDisabledDrawable = ResourceUtil.getDrawable(offDisabledResName);
        stateListDrawable.addState(new int[] { -16842912, -16842910 }, offDisabledDrawable);
        Drawable onDisabledDrawable = ResourceUtil.getDrawable(onDisabledResName);
        stateListDrawable.addState(new int[] { 16842912, -16842910 }, onDisabledDrawable);

        setButtonDrawable(stateListDrawable);
        // Padding is cleared after the button drawable is set.
        setPadding(0, 0, 0, 0);
        // When the off-normal resource is missing, the icon size keeps its previous values.
        if (offNormalDrawable!=null) {
            iconWidth = offNormalDrawable.getIntrinsicWidth();
            iconHeight = offNormalDrawable.getIntrinsicHeight();
        }
    }

    @Override
    public void refreshTheme() {
        // Each call builds a new state list from the current resource names.
        applyDrawables();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException iae) {

        } catch (RuntimeException re) {

        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (IllegalArgumentException iae) {

        } catch (RuntimeException re) {

        }
    }

    @Override
    public SkinHelper getSkinHelper() {
        return null;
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
    public void requestLayout() {
        // One layout request is absorbed while the helper is updating a background, and the flag
        // is then cleared. The null check covers calls made before the helper is assigned.
        if (helper == null || !helper.updatingBackground) {
            super.requestLayout();
        } else{
            helper.updatingBackground = false;
        }
    }

    @Override
    public void setAnimation(Animation animation) {
        // The animation reaches the superclass only when the helper does not defer it.
        if (!helper.deferAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    @Override
    public void setVisibility(int i) {
        // The helper sees the new visibility before the view applies it.
        helper.setVisibilityWithAnimation(i);
        super.setVisibility(i);
    }


}
