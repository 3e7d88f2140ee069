/*
 * A TextView that can shorten its text to fit a line budget, and that hands its skin work (text
 * colors, backgrounds, pressed and visibility state, tint, overlay drawing) to a TextSkinHelper.
 * setText records the caller's full text. A size change marks the text for re-ellipsizing, and the
 * next onLayout swaps in the shortened text when autoEllipsize is on. While themeRegistered is
 * set, the view registers with the theme manager on attach and unregisters on detach, and
 * refreshTheme reloads the helper's resources in a fixed order.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.TextView;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.SkinChangeable;
import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.util.StringHelper;

public class EllipsizeTextView extends TextView
  implements SkinChangeable, ThemeListener
{
  /**
   * The last text passed in from outside; the shortened text set by onLayout never overwrites it,
   * so each ellipsize pass starts from the full string.
   */
  private CharSequence originalText;
  /**
   * A copy of the limit given to setMaxLines, used to size the ellipsize budget; it stays 0 until
   * set, and 0 turns ellipsizing off.
   */
  private int maxLines;
  public float translateX = 0.0F;
  public float pressedScale = 1.0F;
  public int tintColor = Integer.MIN_VALUE;
  public float normalScale = 1.0F;
  private boolean autoEllipsize = false;
  private boolean settingText = false;
  private boolean needsEllipsize = false;
  public TextSkinHelper skinHelper;
  int offsetX;
  int offsetY;
  private Runnable pressResetTask = new Runnable()
  {
    @Override
    public void run()
    {
      EllipsizeTextView.this.updatePressedState();
    }
  };

  public EllipsizeTextView(Context context)
  {
    this(context, true);
  }

  public EllipsizeTextView(Context context, boolean bSkinInstant)
  {
    super(context, null, 0);

    this.skinHelper = new TextSkinHelper(this, bSkinInstant);

    if (DeviceUtils.isPreHoneycomb)
    {
      setBackgroundColor(0);
    }
  }

  /**
   * Returns the text unchanged when maxLines is not positive or the text is empty.
   */
  private CharSequence getEllipsizedText()
  {
    if (this.maxLines > 0)
    {
      if (TextUtils.isEmpty(this.originalText)) {
        return this.originalText;
      }

      String text = this.originalText.toString();

      TextPaint paint = getPaint();
      // The budget is the width minus two text sizes, times the line count: a width of 300 px, a
      // text size of 20 px and 2 lines give (300 - 40) * 2 = 520 px of single-line text.
      String newValue = (String)TextUtils.ellipsize(text, paint, (getWidth() - paint.getTextSize() * 2.0F) * this.maxLines, TextUtils.TruncateAt.END);
      // An empty result or an unchanged string means nothing had to be cut.
      if ((newValue.length() <= 0) || (newValue.equals(text))) {
        return this.originalText;
      }
      String tail = StringHelper.getTail(text);
      String suffix = "...";

      // The suffix keeps the end of the text: "..." plus the last tail.length() + 3 characters
      // when that is shorter than the whole text, otherwise "..." plus the last 3 characters.
      if ((!TextUtils.isEmpty(tail)) && (tail.length() + 3 < text.length()))
      {
        suffix = "..." + text.substring(text.length() - (tail.length() + 3));
      }
      else if (text.length() > 3)
      {
        suffix = "..." + text.substring(text.length() - 3);
      }

      // Twice the suffix length is cut from the end of the ellipsized result before the suffix is
      // appended. With a 6-character suffix, a 25-character result becomes its first 13 characters
      // plus the suffix, 19 in all. Shorter results are cut once, and results no longer than the
      // suffix are returned unchanged.
      if (newValue.length() - suffix.length() * 2 > 0)
      {
        newValue = newValue.substring(0, newValue.length() - suffix.length() * 2) + suffix;
      }
      else if (newValue.length() - suffix.length() > 0)
      {
        newValue = newValue.substring(0, newValue.length() - suffix.length()) + suffix;
      }

      return newValue;
    }

    return this.originalText;
  }

  private void applyTint(int color)
  {
    this.skinHelper.setTintColor(color);
  }

  private void applyDefaultTint()
  {
    this.skinHelper.setTintColor(Integer.MAX_VALUE);
  }

  /**
   * Acts only while tinting is on: night mode applies Integer.MIN_VALUE and day mode
   * Integer.MAX_VALUE through the helper.
   */
  private void refreshTint()
  {
    if (this.skinHelper.animated)
    {
      if (!QBUIAppEngine.sIsDayMode) {
        applyTint(Integer.MIN_VALUE);
      } else
        applyDefaultTint();
    }
  }

  void setOffset(int normal, int press)
  {
    this.offsetX = normal;
    this.offsetY = press;
  }

  /**
   * Sets only the normal text color at full alpha, so the built color state list has just the
   * default entry.
   */
  public void setTextColorRes(String id)
  {
    setBackgroundRes(id, SkinHelper.undefinedValue, SkinHelper.undefinedValue, 255);
  }

  public void setBackgroundRes(String normal, String pressed)
  {
    setBackgroundRes(normal, pressed, SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue, 255);
  }

  /**
   * This overload sets text colors through setColors, which rebuilds and applies the color state
   * list at once.
   */
  public void setBackgroundRes(String normal, String pressed, String focused, int bgAlpha)
  {
    this.skinHelper.setColors(normal, pressed, focused, bgAlpha);
  }

  public void setBackgroundRes(String normal, String pressed, String focused, String shadow)
  {
    setBackgroundRes(normal, pressed, focused, shadow, SkinHelper.undefinedValue, 255);
  }

  public void setBackgroundRes(String normal, String pressed, String focused, String shadowNormal, String shadowPress, int alpha)
  {
    this.skinHelper.setStateBackgrounds(normal, pressed, focused, shadowNormal, shadowPress, alpha);
  }

  public void setPressedBackgroundRes(String id, String pressed)
  {
    setBackgroundRes(id, pressed, SkinHelper.undefinedValue, 255);
  }

  @Override
  public void setDrawEnabled(boolean bEnabled)
  {
    this.skinHelper.drawEnabled = bEnabled;
  }

  /**
   * Backgrounds are reloaded, then text colors and shadow colors are re-resolved from the current
   * resources, and only after that is the helper reset and the tint reapplied for day or night.
   */
  @Override
  public void refreshTheme()
  {
    if (this.skinHelper.hasBackground()) {
      this.skinHelper.reloadBackgrounds();
    }
    if (this.skinHelper.hasCustomColor())
    {
      this.skinHelper.rebuildColorStates();
    }
    if (this.skinHelper.hasBackground()) {
      this.skinHelper.applyShadowColors();
    }
    this.skinHelper.reset();
    refreshTint();
  }

  private boolean drawingOnParent = false;

  /** With its own drawing off, a visible view is drawn by its QBFrameLayout on top of the children. */
  @Override
  public boolean shouldDrawOnParent()
  {
    return !this.skinHelper.drawEnabled && isVisible();
  }

  @Override
  public void setDrawingOnParent(boolean drawingOnParent)
  {
    this.drawingOnParent = drawingOnParent;
  }

  @Override
  public boolean isVisible()
  {
    return getVisibility() == View.VISIBLE;
  }

  public void setAutoEllipsize(boolean autoEllipsize)
  {
    this.autoEllipsize = autoEllipsize;
  }

  public void setTintEnabled(boolean tint)
  {
    this.skinHelper.animated = tint;
    refreshTint();
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    try
    {
      super.dispatchDraw(canvas);
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
    }
    catch (RuntimeException localRuntimeException)
    {
    }
  }

  /**
   * Skips all drawing while the helper's drawing is off, unless the parent has set drawingOnParent
   * for the pass in which it draws this view itself.
   */
  @Override
  public void draw(Canvas canvas)
  {
    if (this.skinHelper.drawEnabled || this.drawingOnParent)
      super.draw(canvas);
  }

  /**
   * Feeds the current pressed state back through setPressed so that the helper's pressed drawing
   * matches the framework's; this runs only when focusFlag is set.
   */
  void updatePressedState()
  {
    if (this.skinHelper.focusFlag)
    {
      if (isPressed())
        setPressed(true);
      else
        setPressed(false);
    }
  }

  @Override
  public SkinHelper getSkinHelper()
  {
    return this.skinHelper;
  }

  @Override
  protected void onAttachedToWindow()
  {
    if (this.skinHelper.themeRegistered) {
      this.skinHelper.themeManager.register(this);
    }
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow()
  {
    try
    {
      if (this.skinHelper.themeRegistered) {
        this.skinHelper.themeManager.unregister(this);
      }
      super.onDetachedFromWindow();
    }
    catch (Exception localException)
    {
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    try
    {
      this.skinHelper.drawOverlayBefore(canvas);
      super.onDraw(canvas);
      this.skinHelper.drawOverlayAfter(canvas);
      this.skinHelper.drawState(canvas);
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
    }
    catch (RuntimeException localRuntimeException)
    {
    }
    catch (StackOverflowError localStackOverflowError)
    {
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // Runs when autoEllipsize is on and either the size changed or the shown text still equals the
    // recorded original, as it does right after an outside setText.
    if ((this.autoEllipsize) && ((this.needsEllipsize) || ((!TextUtils.isEmpty(this.originalText)) && (this.originalText.equals(getText())))))
    {
      // settingText keeps setText from replacing originalText with the shortened string, and
      // updatingBackground lets requestLayout drop the relayout request that setText makes from
      // inside onLayout.
      this.settingText = true;
      this.skinHelper.updatingBackground = true;
      setText(getEllipsizedText());
      this.skinHelper.updatingBackground = false;
      this.settingText = false;
      this.needsEllipsize = false;
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    this.needsEllipsize = true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean result = super.onTouchEvent(event);
    // On API levels below 16, action 0 (down) schedules the pressed-state update after the tap
    // timeout; any other action updates it at once.
    if (DeviceUtils.getSdkVersion() < 16)
    {
      if (event.getAction() == 0)
        postDelayed(this.pressResetTask, ViewConfiguration.getTapTimeout());
      else
        updatePressedState();
    }
    return result;
  }

  @Override
  public void requestLayout()
  {
    // skinHelper is still null while the TextView constructor runs, so the check covers calls made
    // then. While updatingBackground is set, one request is dropped and the flag is cleared.
    if ((this.skinHelper != null) && (this.skinHelper.updatingBackground))
    {
      this.skinHelper.updatingBackground = false;
    }
    else
      super.requestLayout();
  }

  @Override
  public void setAnimation(Animation animation)
  {
    if (!this.skinHelper.deferAnimation(animation))
      super.setAnimation(animation);
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    this.skinHelper.applyDisabledState(enabled);
  }

  @Override
  public void setMaxLines(int maxlines)
  {
    super.setMaxLines(maxlines);
    this.maxLines = maxlines;
  }

  @Override
  public void setPressed(boolean pressed)
  {
    this.skinHelper.setPressedState(pressed);
    super.setPressed(pressed);
  }

  @Override
  public void setSelected(boolean selected)
  {
    this.skinHelper.setPressedState(selected);
    super.setSelected(selected);
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type)
  {
    try
    {
      super.setText(text, type);
    }
    catch (Exception localException)
    {
    }
    // Only onLayout's own call is skipped, so originalText holds the caller's text even when
    // super.setText throws.
    if (!this.settingText)
      this.originalText = text;
  }

  @Override
  public void setTextSize(float size)
  {
    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  @Override
  public void setVisibility(int visibility)
  {
    this.skinHelper.setVisibilityWithAnimation(visibility);
    super.setVisibility(visibility);
  }
}
