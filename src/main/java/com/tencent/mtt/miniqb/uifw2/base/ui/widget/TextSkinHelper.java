package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.util.ResourceUtil;

import java.util.ArrayList;

public class TextSkinHelper extends SkinHelper
{
  private ColorStateList textColors;
  private String normalColor = EMPTY_RES;
  private String pressedColor = EMPTY_RES;
  private String focusedColor = EMPTY_RES;
  private String shadowColor = EMPTY_RES;
  private String shadowPressedColor = EMPTY_RES;

  private int baseAlpha = 0;
  private int alpha = 255;

  private boolean legacyMode = Build.VERSION.SDK_INT < 11;
  private int[]   fallbackState = DEFAULT_STATE_SET;

  public TextSkinHelper(View view, boolean drawEnabled)
  {
    super(view, drawEnabled);
  }

  /**
   * Builds colours in priority order: pressed, focused, then normal as the fallback.
   * ColorStateList uses the first matching state set, so this order matters.
   */
  public void rebuildColorStates()
  {
    ArrayList stateSets = new ArrayList();
    ArrayList colorValues = new ArrayList();
    int[][] states;
    int[] colors;
    if (!this.pressedColor.equals(EMPTY_RES))
    {
      stateSets.add(pressedState);
      colorValues.add(Integer.valueOf(ResourceUtil.parseColor(this.pressedColor)));
      stateSets.add(pressedEnabledState);
      colorValues.add(Integer.valueOf(ResourceUtil.parseColor(this.pressedColor)));
    }
    if (!this.focusedColor.equals(EMPTY_RES) || this.alpha != 255)
    {
      if (!this.focusedColor.equals(EMPTY_RES))
      {
        stateSets.add(focusedState);
        colorValues.add(Integer.valueOf(ResourceUtil.parseColor(this.focusedColor)));
      }
      else if (this.alpha != 255)
      {
        // Focused state with a normal-colour-based tint; alpha 128 on 0xFF336699 gives 0x80336699.
        stateSets.add(focusedState);

        // No focused color given: reuse the normal color with the requested alpha
        int color = ResourceUtil.parseColor(this.normalColor);
        colorValues.add(Integer.valueOf(Color.argb(this.alpha, Color.red(color), Color.green(color), Color.blue(color))));
      }
    }
    if (!this.normalColor.equals(EMPTY_RES))
    {
      stateSets.add(this.fallbackState);
      colorValues.add(Integer.valueOf(ResourceUtil.parseColor(this.normalColor)));
    }

    states = new int[stateSets.size()][];
    for (int i = 0; i < stateSets.size(); ++i)
    {
      states[i] = ((int[])stateSets.get(i));
    }
    colors = new int[colorValues.size()];
    // Counts by stateSets; colorValues always has the same size, since each add pairs a state with
    // a colour.
    for (int i = 0; i < stateSets.size(); ++i)
    {
      colors[i] = ((Integer)colorValues.get(i)).intValue();
    }
    this.textColors = new ColorStateList(states, colors);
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

  public void applyShadowColors()
  {
    if ((this.shadowColor.equals(EMPTY_RES)) || (this.shadowPressedColor.equals(EMPTY_RES)))
      return;

    ((EllipsizeTextView)this.view).setOffset(ResourceUtil.parseColor(this.shadowColor), ResourceUtil.parseColor(this.shadowPressedColor));
  }

  // Compares by reference against the shared empty marker
  public boolean hasCustomColor()
  {
    return (this.normalColor != EMPTY_RES) || (this.pressedColor != EMPTY_RES) || (this.focusedColor != EMPTY_RES) || (this.alpha != 255);
  }
}
