/*
 * A View whose pressed, enabled, selected and visibility changes are routed through a SkinHelper
 * made in the constructor, so theme backgrounds, tint and overlays follow the view's state.
 * refreshTheme reloads backgrounds, resets the helper and then applies the day or night tint.
 * onDraw layers the helper's overlay and state drawing around the normal content.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.compat.layout.LayoutDirectionUtils;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

/**
 * Themable View
 */
public class SkinnableView extends View implements ThemeListener {

    /**
     * Created once per view and shared with subclasses and getSkinHelper.
     */
    protected SkinHelper stateDelegate;
    
    public SkinnableView(Context context)
    {
        this(context, true);
    }
    
    public SkinnableView(Context context, boolean shouldRemap)
    {
        super(context);
        
        LayoutDirectionUtils.applyLayoutDirection (this) ;
        
        stateDelegate = new SkinHelper(this, shouldRemap);
    }
    
    private void applyTheme() 
    {
    	// Tinting happens only when the helper is marked animated; night mode passes
    	// Integer.MIN_VALUE as the state, and day mode clears it with Integer.MAX_VALUE through
    	// resetState.
    	if (!stateDelegate.animated)
    		return;
    	if (!QBUIAppEngine.sIsDayMode) {
    		applyState(Integer.MIN_VALUE);
    	}
    	else {
			resetState();
		}
    }
    
    @SuppressLint("WrongCall")
	protected void drawContent (Canvas canvas) {
    	super.onDraw(canvas);
    }
    
    public void setOverlay(OverlayInfo overlayInfo) {
    	stateDelegate.overlay = overlayInfo;
    	// Clearing the will-not-draw flag makes the framework call onDraw, where the overlay is
    	// painted.
    	setWillNotDraw(false);
    }
    
    public void setLabels(String enLabel, String cnLabel) {
    	// Fills the three extra labels with SkinHelper.undefinedValue and uses full opacity 255.
    	setLabelsWithStyle(enLabel, cnLabel, SkinHelper.undefinedValue, SkinHelper.undefinedValue,SkinHelper.undefinedValue, 255);
    }
    
    public void setLabelsWithStyle(String enLabel, String cnLabel, String customLabel
    								, String labelCountry, String labelProvince, int alpha) {
        stateDelegate.setStateBackgrounds(enLabel, cnLabel, customLabel,labelCountry,labelProvince, alpha);
    }
    
    @Override
    public void refreshTheme() 
    {
    	stateDelegate.reloadBackgrounds();
        
        if (stateDelegate.hasBackground())
        {
        	stateDelegate.reloadBackgrounds();
        }
        // reset runs after the backgrounds are reloaded and before applyTheme re-applies the tint.
        stateDelegate.reset();
        
    	applyTheme();
    }
    
    protected void applyState(int state) 
    {
    	stateDelegate.setTintColor(state);
    }

    protected void dispatchDraw(Canvas canvas) {
		// IllegalArgumentException and other RuntimeExceptions are swallowed, so a failure only
		// skips the rest of this draw pass.
		try {
			super.dispatchDraw(canvas);
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}
	}
    
    protected void resetState() 
    {
    	stateDelegate.setTintColor(Integer.MAX_VALUE);
    }
    
    private Runnable pressCheck = new Runnable() {
    	public void run() {
    		updatePressed();
    	}
    };

    void updatePressed() {
    	// Only when the helper has focusFlag set is the pressed state pushed back through
    	// setPressed, which reports it to the helper again.
    	if (stateDelegate.focusFlag) {
    		if (isPressed())
    			setPressed(true);
    		else
    			setPressed(false);
    	}
    }
    
    @Override
    public SkinHelper getSkinHelper() {
        return stateDelegate;
    }



    @Override
	protected void onDraw(Canvas canvas) {
			try{
	    	// Order matters: lower overlay, normal content, state layer, then top overlay; an
	    	// exception in any step drops the later ones.
	    	stateDelegate.drawOverlayBefore(canvas);
	        super.onDraw(canvas);
	        stateDelegate.drawState(canvas);
	        stateDelegate.drawOverlayAfter(canvas);
			}catch(IllegalArgumentException ex){
			}catch(RuntimeException e){
			}
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean ret = super.onTouchEvent(event);
    	// On SDK versions below 16, ACTION_DOWN schedules pressCheck after the tap timeout and
    	// every other action syncs at once, so the helper sees the pressed state.
    	if (DeviceUtils.getSdkVersion() < 16) {
    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    		postDelayed(pressCheck, ViewConfiguration.getTapTimeout());
	    	}
    		else
    			updatePressed();
    	}
    	return ret;
    }
    
    @Override
    public void requestLayout() {
    	// While the helper is updating its background, one layout request is dropped and the flag
    	// cleared; the null check covers calls made before the constructor assigns stateDelegate.
    	if (stateDelegate == null || !stateDelegate.updatingBackground)
    		super.requestLayout();
    	else
    		stateDelegate.updatingBackground = false;
    }

	
	/* (non-Javadoc)
     * @see android.view.View#setAnimation(android.view.animation.Animation)
     */
    @Override
    public void setAnimation(Animation animation) 
    {
        // The helper may hold the animation back; it is applied now only when deferAnimation
        // returns false.
        if (!stateDelegate.deferAnimation(animation)) {
            super.setAnimation(animation);
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) 
    {
    	// The helper is told before the framework state changes.
    	stateDelegate.applyDisabledState(enabled);
        super.setEnabled(enabled);
    }
    
    @Override
    public void setPressed(boolean pressed) {
    	stateDelegate.setPressedState(pressed);
        super.setPressed(pressed);
    }
    
    @Override
    public void setSelected(boolean selected) {
    	// Selection is reported to the helper as a press, so both share the pressed look.
    	stateDelegate.setPressedState(selected);
    	super.setSelected(selected);
    }
    
    @Override
    public void setVisibility(int visibility) 
    {
    	stateDelegate.setVisibilityWithAnimation(visibility);
        super.setVisibility(visibility);
    }
}
