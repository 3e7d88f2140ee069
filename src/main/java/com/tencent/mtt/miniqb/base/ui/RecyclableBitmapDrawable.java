package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

public class RecyclableBitmapDrawable extends BitmapDrawable implements Recyclable
{

	public RecyclableBitmapDrawable(Bitmap bitmap)
	{
		super(bitmap);
        //Force density restore from drawables density to system density
        setTargetDensity(ResourceUtil.getResources().getDisplayMetrics());		
	}

	/**
	 * The bitmap goes back to PageFlipLayout.BitmapPool, and this drawable still refers to it
	 * afterwards.
	 */
	@Override
	public void recycle()
	{	    
		PageFlipLayout.BitmapPool.recycle(getBitmap());
	}

}
