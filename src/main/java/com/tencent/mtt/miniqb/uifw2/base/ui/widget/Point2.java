/*
 * A mutable integer point compared by x and y; its hash comes from the decimal string of x
 * followed by y, so equal points hash alike.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

public class Point2
{
  public int x = 0;
  public int y = 0;

  public Point2()
  {
  }

  public Point2(int posX, int posY)
  {
    this.x = posX;
    this.y = posY;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other != null)
    {
      Point2 that = (Point2)other;
      return (that.y == this.y) && (that.x == this.x);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return ("" + this.x + this.y).hashCode();
  }
}
