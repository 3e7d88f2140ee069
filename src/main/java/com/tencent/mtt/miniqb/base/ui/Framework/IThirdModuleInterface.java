/*
 * Contract a loaded module implements: init with a host container and a bundle, close itself, and
 * report its API version.
 */
package com.tencent.mtt.miniqb.base.ui.Framework;

import android.content.Context;
import android.os.Bundle;

public interface IThirdModuleInterface{
	
	/*初始化*/
	public int init(Context context, IContainInterface contianer, Bundle v);
	
	/*关闭模块*/
	public void close();
	
	/*插件API版本*/
	public int getAPIVersion();
}
