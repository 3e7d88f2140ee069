/*
 * Turns color resource names for a text view's normal, pressed and focused states, plus an alpha,
 * into a ColorStateList, and applies it when the view is an EllipsizeTextView. setColors stores
 * the names and rebuilds at once. A theme refresh can call rebuildColorStates again to re-resolve
 * the same names against new resources; names left at undefinedValue add no entry. It also holds
 * the flags its view reads for drawing and for theme registration.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;

import java.util.ArrayList;

public class TextSkinHelper extends SkinHelper
{
  /** The skin flag that views pass to their helper: follow the day/night skin. */
  public static final boolean DEFAULT_STYLE = true;
  private static final int[] pressedState = new int[]{android.R.attr.state_pressed};
  private static final int[] focusedState = new int[]{android.R.attr.state_focused};
  private ColorStateList textColors;
  private String normalColor = undefinedValue;
  private String pressedColor = undefinedValue;
  private String focusedColor = undefinedValue;
  private String shadowColor = undefinedValue;
  private String shadowPressedColor = undefinedValue;

  private int baseAlpha = 0;
  private int alpha = 255;

  private boolean legacyMode = Build.VERSION.SDK_INT < 11;
  private int[]   fallbackState = emptyStateSet;

  /** The view draws itself only while this is set. */
  public boolean drawEnabled = true;
  /** While set, the view is registered with themeManager when attached to a window. */
  public boolean themeRegistered = false;
  public final QBUIAppEngine themeManager = QBUIAppEngine.getInstance();

  public TextSkinHelper(View view, boolean drawEnabled)
  {
    super(view, drawEnabled);
  }

  /**
   * ColorStateList uses the first entry whose state set matches. So pressed entries go first, then
   * focused, and the normal color goes last under fallbackState, which starts as the empty state
   * set and so matches any state. With pressed and normal names set and alpha 255, three entries
   * result: pressed, pressed-and-enabled, then the default.
   */
  public void rebuildColorStates()
  {
    ArrayList stateSets = new ArrayList();
    ArrayList colorValues = new ArrayList();
    int[][] states;
    int[] colors;
    if (!this.pressedColor.equals(undefinedValue))
    {
      stateSets.add(pressedState);
      colorValues.add(Integer.valueOf(ResourceUtil.getColor(this.pressedColor)));
      stateSets.add(statePressedEnabled);
      colorValues.add(Integer.valueOf(ResourceUtil.getColor(this.pressedColor)));
    }
    if (!this.focusedColor.equals(undefinedValue) || this.alpha != 255)
    {
      if (!this.focusedColor.equals(undefinedValue))
      {
        stateSets.add(focusedState);
        colorValues.add(Integer.valueOf(ResourceUtil.getColor(this.focusedColor)));
      }
      else if (this.alpha != 255)
      {
        stateSets.add(focusedState);

        // No focused color given: reuse the normal color with the requested alpha
        int color = ResourceUtil.getColor(this.normalColor);
        colorValues.add(Integer.valueOf(Color.argb(this.alpha, Color.red(color), Color.green(color), Color.blue(color))));
      }
    }
    if (!this.normalColor.equals(undefinedValue))
    {
      stateSets.add(this.fallbackState);
      colorValues.add(Integer.valueOf(ResourceUtil.getColor(this.normalColor)));
    }

    states = new int[stateSets.size()][];
    for (int i = 0; i < stateSets.size(); ++i)
    {
      states[i] = ((int[])stateSets.get(i));
    }
    colors = new int[colorValues.size()];
    for (int i = 0; i < stateSets.size(); ++i)
    {
      colors[i] = ((Integer)colorValues.get(i)).intValue();
    }
    this.textColors = new ColorStateList(states, colors);
    // The list is built either way, but only an EllipsizeTextView receives it as its text color.
    if ((this.view instanceof EllipsizeTextView))
      ((EllipsizeTextView)this.view).setTextColor(this.textColors);
  }

  public void setColors(String normalColor, String pressedColor, String focusedColor, int alpha)
  {
    this.normalColor = normalColor;
    this.pressedColor = pressedColor;
    this.focusedColor = focusedColor;
    this.alpha = alpha;
    rebuildColorStates();
  }

  public ColorStateList getColorStates()
  {
    return this.textColors;
  }

  /**
   * Needs both shadow names. The resolved colors are passed to the view's setOffset as its normal
   * and pressed values, and the view is cast to EllipsizeTextView without a check.
   */
  public void applyShadowColors()
  {
    if ((this.shadowColor.equals(undefinedValue)) || (this.shadowPressedColor.equals(undefinedValue)))
      return;

    ((EllipsizeTextView)this.view).setOffset(ResourceUtil.getColor(this.shadowColor), ResourceUtil.getColor(this.shadowPressedColor));
  }

  // Compares by reference against the shared empty marker
  public boolean hasCustomColor()
  {
    return (this.normalColor != undefinedValue) || (this.pressedColor != undefinedValue) || (this.focusedColor != undefinedValue) || (this.alpha != 255);
  }
}
