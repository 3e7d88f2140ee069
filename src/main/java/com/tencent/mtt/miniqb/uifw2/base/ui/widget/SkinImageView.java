/*
 * An ImageView whose image, background, tint and state visuals are handled by a DrawableHelper
 * made in the constructor. The standard setters for drawable, bitmap, alpha, pressed, selected,
 * enabled, visibility and animation pass through that delegate, while the Direct methods call the
 * ImageView versions and skip it. refreshTheme reloads whatever images and backgrounds the
 * delegate holds and reapplies the day or night tint when the delegate's focusFlag is set. Below
 * SDK 16, touches resync the pressed state through resetPressState.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

public class SkinImageView extends ImageView implements ThemeListener {
    public DrawableHelper skinDelegate;
    private Runnable pressResetTask = new Runnable() {

        @Override
        public void run() {
            resetPressState();
        }
    };

    public SkinImageView(Context context) {
        this(context, true);
    }

    public SkinImageView(Context context, boolean enableSkin) {
        super(context, null, 0);
        setScaleType(ScaleType.CENTER);
        // The delegate is created only after super returns, so skinDelegate is null until then;
        // requestLayout checks for that case.
        skinDelegate = new DrawableHelper(this, enableSkin);
        if (DeviceUtils.isPreHoneycomb) {
            setBackgroundColor(0);
        }

    }

    /**
     * Passes SkinHelper.undefinedValue as the disabled background and 0xFF as the alpha.
     */
    public void setIconStyle(String normalBackground, String normalColor, String pressedBackground, String pressedColor) {

        setIconStyleWithAlpha(normalBackground, normalColor, pressedBackground, pressedColor, SkinHelper.undefinedValue, 0xFF);
    }


    public void setIconStyleWithAlpha(String normalBackground, String normalColor, String pressedBackground, String pressedColor, String disabledBackground, int alpha) {
        skinDelegate.setStateBackgrounds(normalBackground, normalColor, pressedBackground, pressedColor, disabledBackground, alpha);
    }

    public void setSkinAutoEnabled(boolean skinAuto) {
        // applyNightMode acts only when focusFlag is true, so turning this off keeps whatever tint
        // is currently applied.
        skinDelegate.focusFlag = skinAuto;
        applyNightMode();
    }

    @Override
    public void refreshTheme() {
        // Images and backgrounds are reloaded only if the delegate has them, and reset runs before
        // the tint is reapplied.
        if (skinDelegate.hasBackground()) {
            skinDelegate.reloadBackgrounds();
        }
        if (skinDelegate.hasStateImages()) {
            skinDelegate.reloadStateImages();
        }
        skinDelegate.reset();
        applyNightMode();
    }

    /**
     * Forwards to the delegate's setTintColor; applyNightMode passes Integer.MIN_VALUE here and
     * applyDayModeTint passes Integer.MAX_VALUE.
     */
    protected void setTintAlpha(int alpha) {
        skinDelegate.setTintColor(alpha);
    }

    /**
     * Bypasses the delegate, whereas setImageDrawable routes the drawable through it.
     */
    public void setDrawableDirect(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public void setIconStyleDefault(String normalImage, String normalColor, String pressedImage, String pressedColor) {
        setIconStyleTinted(normalImage, normalColor, pressedImage, pressedColor,
                SkinHelper.undefinedValue, 0xFF);
    }

    public void setIconStyleTinted(String normalImage, String normalColor, String pressedImage, String pressedColor, String disabledImage, int disabledAlpha) {
        skinDelegate.setStateImages(normalImage, normalColor, pressedImage, pressedColor, disabledImage, disabledAlpha);
    }

    public void setEnabledDirect(boolean enable) {
        super.setEnabled(enable);
    }

    public void setIconTextDefault(String normalBackground, String normalColor) {
        setIconStyleWithAlpha(normalBackground, normalColor, SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue, 0xFF);
    }

    public void setSelectedDirect(boolean enable) {
        super.setSelected(enable);
    }

    public void setPressedDirect(boolean enable) {
        super.setPressed(enable);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any RuntimeException from drawing is caught and dropped, so it does not travel up the
        // draw traversal; onDraw does the same.
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {

        } catch (RuntimeException e) {

        }
    }

    protected void applyDayModeTint() {
        skinDelegate.setTintColor(Integer.MAX_VALUE);
    }

    @Override
    public SkinHelper getSkinHelper() {
        return skinDelegate;
    }

    protected void applyNightMode() {
        if (skinDelegate.focusFlag) {
            if (!QBUIAppEngine.sIsDayMode) {
                setTintAlpha(Integer.MIN_VALUE);
            } else {
                applyDayModeTint();
            }

        }
    }

    /**
     * Runs only when the delegate's selectedFlag is set. It re-applies the view's current pressed
     * value through the overridden setPressed, so the delegate's pressed state matches isPressed.
     */
    void resetPressState() {
        if (skinDelegate.selectedFlag) {
            if (isPressed()) {
                setPressed(true);
            } else {
                setPressed(false);
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The first overlay goes under the image; the delegate's state layer and the second
            // overlay are drawn over it.
            skinDelegate.drawOverlayBefore(canvas);
            super.onDraw(canvas);
            skinDelegate.drawState(canvas);
            skinDelegate.drawOverlayAfter(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    // Below API 16 the pressed state is re-applied manually after the tap timeout.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        // On ACTION_DOWN the resync waits one tap timeout, while any other action resyncs at once.
        // The result of super is returned unchanged.
        if (DeviceUtils.getSdkVersion() < 16) {
            if( event.getAction() == MotionEvent.ACTION_DOWN){
                postDelayed(pressResetTask, ViewConfiguration.getTapTimeout());
            }else{
                resetPressState();
            }

        }
        return ret;
    }

    @Override
    public void requestLayout() {
        // While updatingBackground is set, one layout request is consumed and the flag cleared, so
        // that request causes no layout pass.
        if (skinDelegate != null && skinDelegate.updatingBackground) {
            skinDelegate.updatingBackground = false;
        } else {
            super.requestLayout();
        }
    }

    @Override
    public void setAnimation(Animation animation) {
        // When deferAnimation returns true, the animation is not attached to the view here.
        if (!skinDelegate.deferAnimation(animation))
            super.setAnimation(animation);
    }

    @Override
    public void setEnabled(boolean enabled) {
        skinDelegate.applyDisabledState(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setImageAlpha(int alpha) {
        // Only the delegate receives the value; the ImageView's own alpha is not changed here.
        skinDelegate.setStateDrawableAlpha(alpha);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        skinDelegate.setBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        skinDelegate.setDrawable(drawable);

    }

    @Override
    public void setPressed(boolean pressed) {
        skinDelegate.setPressedState(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection goes to setPressedState too, the same delegate call that setPressed makes.
        skinDelegate.setPressedState(selected);
        super.setSelected(selected);
    }

    @Override
    public void setVisibility(int visibility) {
        skinDelegate.setVisibilityWithAnimation(visibility);
        super.setVisibility(visibility);
    }
}
