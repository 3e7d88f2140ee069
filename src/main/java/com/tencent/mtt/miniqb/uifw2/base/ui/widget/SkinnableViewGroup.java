/*
 * A ViewGroup counterpart of the themed view: a SkinHelper made in the constructor follows the
 * group's enabled, pressed, selected and visibility changes and supplies backgrounds, tint and
 * overlays. refreshTheme reloads the group's backgrounds, then asks every child that is a
 * ThemeListener to refresh, and only then resets the helper and applies the day or night tint.
 * Overlay and state layers are drawn in dispatchDraw so they wrap the children's drawing, while
 * subclasses supply the layout.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.compat.layout.LayoutDirectionUtils;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

public abstract class SkinnableViewGroup extends ViewGroup implements
		ThemeListener, OverlayContainer {

	public boolean interactive = true;
	public boolean[] childFlags = null;

	/**
	 * Public and shared through getSkinHelper; it stays null until the constructor assigns it
	 * after applying the layout direction.
	 */
	public SkinHelper delegate;

	public SkinnableViewGroup(Context context) {
		this(context, true);
	}

	public SkinnableViewGroup(Context context, boolean shouldRemap) {
		super(context);
		LayoutDirectionUtils.applyLayoutDirection (this) ;
		delegate = new SkinHelper(this, shouldRemap);
	}
	
	private void resetState() {
		delegate.setTintColor(Integer.MAX_VALUE);
	}
	
	private void applyState(int state) {
		delegate.setTintColor(state);
	}
	
	/**
	 * Nothing happens unless the helper is animated; then night mode uses Integer.MIN_VALUE and
	 * day mode clears the tint with Integer.MAX_VALUE.
	 */
	private void applyTheme() {
		if (!delegate.animated)
			return;
    	if (!QBUIAppEngine.sIsDayMode) {
    		applyState(Integer.MIN_VALUE);
    	}
    	else {
			resetState();
		}
	}

	public void setOverlay(OverlayInfo overlayInfo) {
		delegate.overlay = overlayInfo;
		// Clears the will-not-draw flag a ViewGroup sets by default; the overlay itself is painted
		// in dispatchDraw.
		setWillNotDraw(false);
	}

	public void setLabels(String ancestorLabel, String globalLabel,
			String localLabel, String stickLabel) {
		// Fills customLabel with SkinHelper.undefinedValue and uses full opacity 255.
		setLabelsWithStyle(ancestorLabel, globalLabel, localLabel, stickLabel,
				SkinHelper.undefinedValue, 255);
	}

	public void setLabelsWithStyle(String ancestorLabel, String globalLabel,
			String localLabel, String stickLabel, String customLabel, int alpha) {
		delegate.setStateBackgrounds(ancestorLabel, globalLabel, localLabel,
				stickLabel, customLabel, alpha);
	}

	@Override
	public void refreshTheme() {
		// Backgrounds are reloaded only when the helper reports one.
		if (delegate.hasBackground())
			delegate.reloadBackgrounds();

		int count = getChildCount();
		if (count > 0) {
			// Children refresh before this group's helper is reset, so nested groups are handled
			// depth-first.
			for (int i = 0; i < count; ++i) {
				View v = getChildAt(i);
				if (v instanceof ThemeListener)
					((ThemeListener) v).refreshTheme();
			}
		}

		delegate.reset();

		applyTheme();
	}
	

	public void setThemeEnabled(boolean enabled) {
		// Turning theming off leaves the current tint as it is, since applyTheme then returns at
		// once.
		delegate.animated = enabled;
		applyTheme();
	}

	private Runnable pressCheck = new Runnable() {
		public void run() {
			updatePressed();
		}
	};

	void updatePressed() {
		// Only with focusFlag set is the pressed state pushed back through setPressed to the
		// helper.
		if (delegate.focusFlag) {
			if (isPressed())
				setPressed(true);
			else
				setPressed(false);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try{
		    // Lower overlay before the children, then the state layer and top overlay; an
		    // IllegalArgumentException or RuntimeException skips the remaining layers for this
		    // frame.
		    delegate.drawOverlayBefore(canvas);
	        super.dispatchDraw(canvas);
	        delegate.drawState(canvas);
	        delegate.drawOverlayAfter(canvas);
		}catch(IllegalArgumentException ex){
		}catch(RuntimeException e){
		}
	}

	
	@Override
	public SkinHelper getSkinHelper(){
		return delegate;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    // Exceptions thrown while drawing the group's own content are swallowed.
	    try{
	    	super.onDraw(canvas);
	    }catch (IllegalArgumentException ex){		
		}catch(RuntimeException e){
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		// Below SDK 16 the pressed state is synced after the tap timeout on ACTION_DOWN and right
		// away on other actions.
		if (DeviceUtils.getSdkVersion() < 16) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				postDelayed(pressCheck, ViewConfiguration.getTapTimeout());
			} else
				updatePressed();
		}
		return ret;
	}

	@Override
	public void requestLayout() {
		// One layout request is dropped while the helper updates its background, and the flag is
		// cleared; a null helper means construction is still under way.
		if (delegate == null || !delegate.updatingBackground)
			super.requestLayout();
		else
			delegate.updatingBackground = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#setAnimation(android.view.animation.Animation)
	 */
	@Override
	public void setAnimation(Animation animation) {
		// Applied directly only when the helper declines to defer it.
		if (!delegate.deferAnimation(animation)) {
			super.setAnimation(animation);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setChildrenDrawingCacheEnabled(boolean enabled) {
		super.setChildrenDrawingCacheEnabled(enabled);
	}

	@Override
	public void setEnabled(boolean enabled) {
		delegate.applyDisabledState(enabled);
		super.setEnabled(enabled);
	}

	@Override
	public void setPressed(boolean pressed) {
		delegate.setPressedState(pressed);
		super.setPressed(pressed);
	}

	@Override
	public void setSelected(boolean selected) {
		// Selection reaches the helper as a pressed state.
		delegate.setPressedState(selected);
		super.setSelected(selected);
	}

	@Override
	public void setVisibility(int visibility) {
		delegate.setVisibilityWithAnimation(visibility);
		super.setVisibility(visibility);
	}
	
}
