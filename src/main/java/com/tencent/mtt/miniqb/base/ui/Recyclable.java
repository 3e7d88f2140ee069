package com.tencent.mtt.miniqb.base.ui;

/**
 * Objects that can hand their resources back through recycle().
 */
public interface Recyclable
{
	/**
	 * Release resources held by this object.
	 */
	void recycle();
}
