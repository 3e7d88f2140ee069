/*
 * A two-state switch built from a skinned track background, a front image whose alpha shows how
 * far on it is, and a thumb moved by translationX between 0 and trackWidth - thumbSize. Touch
 * input runs a small state machine: a press inside an enlarged area arms it, movement past
 * touchSlop makes it a drag that moves the thumb and fades the front, and release either toggles
 * on a tap or snaps to the nearer end. Each slide's end listener derives checked from where the
 * thumb stopped, and it notifies the listener only on a change; setChecked jumps directly.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils.DimenRes;
import android.animation.Animator;
import android.animation.ObjectAnimator;


public class ToggleSwitch extends QBFrameLayout
{
  /**
   * Touch states: idle between gestures, pressed after an accepted down, and dragging once a
   * single move exceeds touchSlop.
   */
  private static int STATE_IDLE = -1;
  private static int STATE_DRAGGING = 0;
  private static int STATE_PRESSED = 1;
  private int state = STATE_IDLE;

  /**
   * Shared by all instances and overwritten by each constructor with a fifth of the system touch
   * slop, truncated to an int.
   */
  public static int touchSlop = 0;
  SkinImageView frontView;
  SkinImageView thumbView;
  private float prevX;
  private float lastX;
  ToggleSwitch.OnStateChangeListener listener;
  boolean checked = false;
  /**
   * True while a slide animation runs; toggle does nothing during that time.
   */
  boolean animating = false;

  private int animDuration = 150;

  private int trackHeight = DimenRes.switchHeight;
  private int trackWidth = DimenRes.switchWidth;
  private int thumbSize = DimenRes.switchButtonSize;

  boolean hasListener = false;

  public ToggleSwitch(Context context)
  {
    this(context, true);
  }

  public ToggleSwitch(Context context, boolean enableSkin)
  {
    super(context, enableSkin);
    touchSlop = (int) (0.2 * ViewConfiguration.get(context).getScaledTouchSlop());
    initChildren(context);
    setFocusable(false);
  }

  private void fadeOutFront(float fromValue)
  {
    Animator animator = ObjectAnimator.ofFloat(this.frontView, "alpha", new float[] { fromValue, 0.0F });
    animator.setDuration(this.animDuration);
    animator.start();
  }

  private void initChildren(Context context)
  {
    setSkin("uifw_theme_setting_switch_bkg_normal", SkinHelper.undefinedValue);
    this.frontView = new SkinImageView(context, TextSkinHelper.DEFAULT_STYLE);
    this.frontView.setIconStyleWithAlpha("uifw_theme_setting_switch_front_normal", SkinHelper.undefinedValue, "uifw_theme_setting_switch_front_normal", SkinHelper.undefinedValue, SkinHelper.undefinedValue, 127);
    this.frontView.setLayoutParams(new ViewGroup.LayoutParams(this.trackWidth, this.trackHeight));
    addView(this.frontView);
    this.thumbView = new SkinImageView(context);
    this.thumbView.setLayoutParams(new ViewGroup.LayoutParams(this.thumbSize, this.thumbSize));
    this.thumbView.setIconStyleDefault("uifw_theme_setting_switch_btn_normal", SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue);
    addView(this.thumbView);
  }

  private void fadeInFront(float fromValue)
  {
    Animator animator = ObjectAnimator.ofFloat(this.frontView, "alpha", new float[] { fromValue, 1.0F });
    animator.setDuration(this.animDuration);
    animator.start();
  }

  private void updateFrontAlpha(boolean fadeIn)
  {
    if (fadeIn)
    {
      fadeInFront(this.frontView.getAlpha());
      return;
    }
    fadeOutFront(this.frontView.getAlpha());
  }

  public void slideThumb(float fromValue, float toValue)
  {
    this.animating = true;
    Animator animator = ObjectAnimator.ofFloat(this.thumbView, "translationX", new float[] { fromValue, toValue });
    animator.setDuration(this.animDuration);
    animator.addListener(new Animator.AnimatorListener()
    {
      @Override
      public void onAnimationCancel(Animator animation)
      {
      }

      @Override
      public void onAnimationEnd(Animator animation)
      {
        ToggleSwitch.this.animating = false;
        boolean oldState = ToggleSwitch.this.isChecked();

        // The switch is on whenever the thumb ended away from the left edge
        ToggleSwitch.this.setChecked(ToggleSwitch.this.thumbView.getTranslationX() != 0.0F);

        // The setChecked call also snaps the front alpha and thumb position. The listener hears
        // only real changes, not a drag released on the side it started from.
        if (oldState == ToggleSwitch.this.isChecked())
          return;
        if (ToggleSwitch.this.listener != null)
        {
          ToggleSwitch.this.listener.onStateChanged(ToggleSwitch.this, ToggleSwitch.this.checked);
        }
      }

      @Override
      public void onAnimationRepeat(Animator animation)
      {
      }

      @Override
      public void onAnimationStart(Animator animation)
      {
      }
    });
    animator.start();
  }

  public void setOnStateChangeListener(ToggleSwitch.OnStateChangeListener listener)
  {
    this.listener = listener;
    this.hasListener = true;
  }

  /**
   * Sets the state and visuals instantly, with no animation and no listener call: on means full
   * front alpha and the thumb at trackWidth - thumbSize.
   */
  public void setChecked(boolean checked)
  {
    setCheckedFlag(checked);
    if (isChecked())
    {
      this.frontView.setAlpha(1.0F);
      this.thumbView.setTranslationX(this.trackWidth - this.thumbSize);

    }
    else
    {
      this.frontView.setAlpha(0.0F);
      this.thumbView.setTranslationX(0.0F);
    }
  }

  public boolean isChecked()
  {
    return this.checked;
  }

  public boolean isInside(float x, float y, float startX, float startY, int width, int height)
  {
    return (x > startX) && (x < startX + width) && (y > startY) && (y < startY + height);
  }

  @Override
  public void refreshTheme()
  {
    super.refreshTheme();
  }

  /**
   * The checked flag changes only when the slide ends, in slideThumb's listener.
   */
  public void toggle()
  {
    if (!this.animating)
    {
      if (isChecked())
      {
        slideThumb(this.trackWidth - this.thumbSize, 0.0F);
        fadeOutFront(1.0F);
        return;
      }
      slideThumb(0.0F, this.trackWidth - this.thumbSize);
      fadeInFront(0.0F);
    }
  }

  public void setCheckedFlag(boolean checked)
  {
    this.checked = checked;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // A disabled switch still consumes every event but acts on none of them.
    if (!isEnabled())
      return true;

    float x = event.getX();
    float y = event.getY();

    switch (event.getAction())
    {
    case 0:
      // Accept presses in a margin somewhat larger than the view itself
      if (isInside(x - 0.0F, y - 0.0F, -40.0F, -20.0F, getWidth() + 40 * 2, getHeight() + 30))
      {
        this.state = STATE_PRESSED;

        this.prevX = x;
        this.lastX = this.prevX;
        return true;

      }
      return false;
    case 1:
      // A drag release first applies the last movement, clamped to the view width minus the thumb
      // width, then snaps to the nearer end. With trackWidth 50 and thumbSize 20, the travel is 30
      // and the midpoint is 15, so a thumb at 16 slides right and one at 15 slides left. The front
      // fades only if it is not already at its target alpha.
      if (this.state == STATE_DRAGGING)
      {
        this.prevX = this.lastX;
        this.lastX = x;
        float toX = this.lastX - this.prevX + this.thumbView.getTranslationX();
        if (toX < 0.0F)
          toX = 0.0F;
        else if (toX > getWidth() - this.thumbView.getWidth())
          toX = getWidth() - this.thumbView.getWidth();

        this.thumbView.setTranslationX(toX);

        if (this.thumbView.getTranslationX() >  (this.trackWidth - this.thumbSize) / 2)
        {
          slideThumb(this.thumbView.getTranslationX(), this.trackWidth - this.thumbSize);
          if  (this.frontView.getAlpha() != 1.0F)
          {
            updateFrontAlpha(true);
          }
        }
        else
        {
          slideThumb(this.thumbView.getTranslationX(), 0.0F);
          if  (this.frontView.getAlpha() != 0.0F)
          {
            updateFrontAlpha(false);
          }
        }
        this.state = STATE_IDLE;
        return true;
      }
      // A press that never became a drag counts as a tap and toggles.
      if (this.state == STATE_PRESSED)
      {
        toggle();
        this.state = STATE_IDLE;
        return true;
      }
      break;
    case 2:
      if ((this.state == STATE_PRESSED) || (this.state == STATE_DRAGGING))
      {
        // delta is the movement since the previous event, not since the down, so slow moves that
        // stay under touchSlop each time keep a press from becoming a drag.
        this.prevX = this.lastX;
        this.lastX = x;
        float delta = this.lastX - this.prevX;

        if ((delta > touchSlop) || (delta < -touchSlop))
        {
          this.state = STATE_DRAGGING;
          // Once dragging starts, the parent is asked not to intercept, so a scrolling container
          // does not take the gesture.
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (this.state == STATE_DRAGGING)
        {
          delta += this.thumbView.getTranslationX();
          if (delta < 0.0F)
            delta = 0.0F;
          else if (delta > getWidth() - this.thumbView.getWidth())
            delta = getWidth() - this.thumbView.getWidth();

          this.thumbView.setTranslationX(delta);

          // The front alpha follows the thumb position: 15 px of a 30 px travel gives 0.5.
          this.frontView.setAlpha(delta / (this.trackWidth - this.thumbSize));
        }
        return true;
      }
      break;
    }
    return false;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // frontView is null until initChildren runs in the constructor.
    if (this.frontView != null)
      this.frontView.setEnabled(enabled);
  }

  @Override
  public void setId(int id)
  {
    super.setId(id);
  }

  public static abstract interface OnStateChangeListener
  {
    public abstract void onStateChanged(View view, boolean checked);
  }
}
