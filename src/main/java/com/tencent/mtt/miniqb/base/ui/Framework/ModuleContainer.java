/*
 * Hosts a plugin module in a full-screen dialog and acts as that module's container. openContainer
 * builds the FrameLayout and, for type 1, asks ModulePluginLoader to load the module. The loaded
 * module reaches showModule on the main thread, which either reports success for a preload or
 * initialises the module and shows the dialog around the container. Closing goes through doClose
 * or the dialog's dismiss, which share the dismissed flag so the framework is closed once. A load
 * error reports -5 and then closes the same way.
 */
package com.tencent.mtt.miniqb.base.ui.Framework;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

public class ModuleContainer implements SearchManager.OnDismissListener, IContainInterface
{
	/*主窗口的ContentView*/
	private FrameLayout container;
	/*主窗口Dialog对象*/
	private Dialog dialog;
	private Context context;
	/*模块本身*/
	private IThirdModuleInterface module;
	/**
	 * Set once the framework close has been requested, after which doClose returns at once.
	 */
	private boolean dismissed = false;
	/**
	 * Dialog whose lifetime is tied to the framework: dismissing it closes the framework, and back
	 * closes the module before it dismisses.
	 */
	public class ContainerDialog extends Dialog
	{
		Context context = null;
		boolean  attached = false;
	   
	    public ContainerDialog(Context context, int theme)
	    {
	        super(context,theme); 
	        this.context=context;
	    }

	    @Override
	    public void dismiss() 
	    { 
	        // Marked before closing so a later doClose returns early instead of dismissing again.
	        dismissed = true;
	        MiniQbLauncher.getInstance().closeFramework(false, "miniqb", false);
	        super.dismiss();
	    }

	    @Override
	    public void onAttachedToWindow()
	    {
	        super.onAttachedToWindow();
	        attached = true;
	    }

	    @Override
	    public void onBackPressed()
	    {
	    	// The first back press closes and drops the module while the dialog stays open; a
	    	// second press, with module now null, dismisses the dialog.
	    	if( ModuleContainer.this.module != null)
			{
				ModuleContainer.this.module.close();
				ModuleContainer.this.module = null;
			}
	    	else
	    	{
	    		this.dismiss();
	    	}
	    }

	    @Override
	    public void onDetachedFromWindow()
	    {
	        super.onDetachedFromWindow();
	    	attached = false;
	    }
	    
	}
	
	public ModuleContainer(Context context)
	{
		this.context = context;
	}

	public void onDismiss()
	{
	}
	
	public Drawable getDrawable(String resourceName)
	{
		return ResourceUtil.getDrawable(resourceName);
	}
	
	/**
	 * Drops any module and closes; if no dialog was built yet, doClose closes the framework
	 * directly.
	 */
	private void onLoadFailed(int retCode)
	{
		this.module = null;
		this.doClose();
	}
	
	private void loadModule(final Bundle initBundle, final ValueCallback<Integer> callback)
	{
		// Paths must be set before load, which needs the context and these directories; the tbs
		// dir is the base for optimized dex output.
		ModulePluginLoader.getInstance().initPaths(context, context.getDir("tbs", 0).getAbsolutePath());
		ModulePluginLoader.getInstance().load("ilive", new ModulePluginLoader.LoadCallback() {
			
			@Override
			public void onModuleLoaded(final IThirdModuleInterface new_module) 
			{
				// The loader calls back on its worker thread; the dialog is built on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run()
					{
						ModuleContainer.this.module = new_module;
						showModule(initBundle, callback);
					}
				});
			}
			
			@Override
			public void onDownloadSuccess()
			{
				
			}
			
			@Override
			public void onError(final int errorCode) 
			{
				// The caller gets -5 before the framework closes, on the main thread too.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run()
					{
				if(callback != null)
				{
					callback.onReceiveValue(-5);
				}
				ModuleContainer.this.onLoadFailed(errorCode);
					}
				});
			}

			@Override
			public void onDownloadProgress2(int progress) {
				
			}

			@Override
			public void onDownloadStart2(int totalSize) {
				
			}
		});
	}
	
	@SuppressLint("InlinedApi")
	private void showModule(Bundle initBundle, ValueCallback<Integer> callback)
	{
		// With preload set in the bundle, the module is only loaded and cached by the loader, and
		// success is reported without init or a dialog.
		boolean preload = false;
		if(initBundle.getBoolean("preload"))
		{
			preload = true;
		}
		if(preload)
		{
			if(callback != null)
			{
				callback.onReceiveValue(0); 
			}
		}
		else
		{
			// The module receives this object as its container before the dialog exists; the
			// container was created in openContainer, which must have run first.
			module.init(context, this, initBundle);
                dialog = new ContainerDialog(context, 0);
                dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                if(DeviceUtils.getSdkVersion() >= 10)
                {
                	dialog.getWindow().setFlags(0x01000000, 0x01000000);
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            	dialog.getWindow().setContentView(container);
            	dialog.show();

            	// The attributes are changed after show, giving a full-screen window in both
            	// directions with a 0.1 dim.
            	WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            	lp.dimAmount = 0.1f; 
            	lp.width=WindowManager.LayoutParams.MATCH_PARENT; 
            	lp.height=WindowManager.LayoutParams.MATCH_PARENT; 
            	dialog.getWindow().setAttributes(lp);
            	if(callback != null)
            	{
            		callback.onReceiveValue(0); 
            	}
		}
	}
	
	public int openContainer(int type, Bundle initBundle, ValueCallback<Integer> callback)
	{
		// Only types 1 and 2 pass. For example, type 0 or type 3 reports -4 through callback and
		// returns -1.
		if(type <= 0 || !(type < 3) )
		{
			if(callback != null)
			{
				callback.onReceiveValue(-4);
			}	
			return -1;
		}
		
		FrameLayout.LayoutParams lp= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		container = new FrameLayout(this.context);
		container.setLayoutParams(lp);
		
		switch(type)
		{
		case 1:
			this.loadModule(initBundle, callback);
			break;
		// Type 2 only creates the container and loads nothing.
		case 2:
			break;
		}
		// The module is assigned later by a posted runnable, so right after a load starts this
		// usually returns 1 and the outcome arrives through callback.
		if(module == null)
		{
			return 1;
		}
		
		return 0;
	}

	public int getAPIVersion() {
		return 1;
	}

	/**
	 * Closes at most once: with a dialog, its dismiss sets the flag and closes the framework;
	 * without one, both are done here.
	 */
	@Override
	public void doClose() {
		if(dismissed)
		{
			return;
		}
		module = null;
		if(dialog != null)
		{
			dialog.dismiss();
		}
		else
		{
			dismissed = true;
			MiniQbLauncher.getInstance().closeFramework(false, "miniqb", false);
		}
	}

	@Override
	public ViewGroup getContain() {
		return container;
	}
}
