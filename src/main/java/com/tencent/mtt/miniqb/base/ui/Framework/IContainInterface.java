/*
 * Host services a loaded module calls: its view container, API version, closing the host, and
 * drawables looked up by name.
 */
package com.tencent.mtt.miniqb.base.ui.Framework;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public interface IContainInterface{
	/*显示模块的容器*/
	public ViewGroup getContain();
	/*模块API版本*/
	public int getAPIVersion();
	/*关闭整个容器*/
	public void doClose();

	public Drawable getDrawable(String resourceName);
}
