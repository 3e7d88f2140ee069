/*
 * Lookup of an arbitrary object by an integer argument.
 */
package com.tencent.mtt.miniqb.base;

public abstract interface ValueProvider
{
  public abstract Object get(int paramInt);
}
