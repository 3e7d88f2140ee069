/*
 * Scales a bitmap to fit inside a w×h box while keeping its aspect ratio, and centers it on a new
 * w×h bitmap that uses the source's config. With extend set, the empty margins are filled by
 * stretching the source's edge columns, edge rows and corner pixels outward, so no blank border
 * shows. The result, the scale and the centering offsets come back in a ScaledBitmap. If
 * allocating the new bitmap throws an Error, the source bitmap is returned instead, together with
 * the same offsets.
 */
package com.tencent.mtt.miniqb.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

public class BitmapScaler {
	
	public static BitmapScaler instance = null;
	
	/**
	 * Returns null for a null bitmap or for a non-positive target or source size. An exact size
	 * match returns the source itself at scale 1 and zero offsets.
	 */
	public static ScaledBitmap fitBitmap(int w, int h, Bitmap bitmap, boolean extend) {
		
		if (bitmap == null || w <= 0 || h <= 0)
			return null;
		
    	int srcWidth = bitmap.getWidth();
    	int srcHeight = bitmap.getHeight();
    	int dstWidth = 0;
    	int dstHeight = 0;
    	if ((srcWidth <= 0) || (srcHeight <= 0))
    		return null;
    	
    	ScaledBitmap scaledBitmap = new ScaledBitmap();
    	
    	if ((w == srcWidth) && (h == srcHeight)) {
        	
    		scaledBitmap.bitmap = bitmap;
    		scaledBitmap.offsetX = 0;
    		scaledBitmap.offsetY = 0;
    		scaledBitmap.scale = 1.0f;
    		
        	return scaledBitmap;
    	}
    	
        float widthNum = (float) w;
        float heightNum = (float) h;
        // Comparing the target and source aspect ratios picks the limiting side. For example, a
        // 200x100 box and a 400x400 source give 2.0 against 1.0, so the else branch scales by
        // height to 100x100 at scale 0.25.
        float scaleWHRatio = widthNum / heightNum;
        float widthHeighRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

        if (extend) {
        	
        	if (scaleWHRatio < widthHeighRatio) {
        		
                // The source is relatively wider, so its width fills the box and its height
                // shrinks. The integer division rounds down, which keeps dstHeight at or below h.
                scaledBitmap.scale = (float) w / bitmap.getWidth();
                dstWidth = w;
                dstHeight = w * bitmap.getHeight() / bitmap.getWidth();
        	}
        	else {
        		
                scaledBitmap.scale = (float) h / bitmap.getHeight();
                dstWidth = (int)(h * (float) bitmap.getWidth() / bitmap.getHeight());
                dstHeight = h;
        	}
        }
        else {
        	
        	if (scaleWHRatio < widthHeighRatio) {
        		
                scaledBitmap.scale = (float) w / bitmap.getWidth();
                dstWidth = w;
                dstHeight = w * bitmap.getHeight() / bitmap.getWidth();
        	}
        	else {
        		
                scaledBitmap.scale = (float) h / bitmap.getHeight();
                dstWidth = (int)(h * (float) bitmap.getWidth() / bitmap.getHeight());
                dstHeight = h;
        	}
        }
        
        // Halving the leftover space centers the image; in the 200x100 example dx is 50 and dy is
        // 0.
        int dx = w - dstWidth;
        int dy = h - dstHeight;
        dx /= 2;
        dy /= 2;
        
        Bitmap dstBmp = bitmap;
        try {
        	// Running out of memory surfaces as OutOfMemoryError, which is an Error rather than an
        	// Exception, so the catch is on Error.
        	dstBmp = Bitmap.createBitmap(w, h, bitmap.getConfig());
        } 
        catch (Error e) {
        	
            // Out of memory: hand back the source bitmap undrawn
            scaledBitmap.bitmap = bitmap;
            // scale keeps the value computed above even though the returned source is not drawn at
            // that scale.
            scaledBitmap.offsetX = dx;
            scaledBitmap.offsetY = dy;
            return scaledBitmap;
        }
        try {
        	
            Canvas cvs = new Canvas(dstBmp);
            // The draw filter adds dithering and bitmap filtering to every draw on this canvas,
            // which smooths the scaled image.
            cvs.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
            Rect srcRect = new Rect();
            Rect dstRect = new Rect();
            Paint filterPaint = new Paint();
            srcRect.set(0, 0, srcWidth, srcHeight);
            dstRect.set(dx, dy, dx + dstWidth, dy + dstHeight);
            // Draws the whole source into the centered rectangle; the margins are left untouched
            // unless extend fills them below.
            cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
            // Filling runs only with extend and a nonzero margin. Each side strip stretches a
            // one-pixel source column or row across the margin, e.g. the left strip spreads column
            // 0 over width dx.
            if (extend && ((dx != 0) || (dy != 0))) {
            	
                srcRect.set(0, 0, 1, srcHeight);
                dstRect.set(0, dy, dx, dy + dstHeight);
                cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                srcRect.set(srcWidth - 1, 0, srcWidth, srcHeight);
                dstRect.set(dx + dstWidth, dy, w, dy + dstHeight);
                cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                srcRect.set(0, 0, srcWidth, 1);
                dstRect.set(dx, 0, dx + dstWidth, dy);
                cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                srcRect.set(0, srcHeight - 1, srcWidth, srcHeight);
                dstRect.set(dx, dy + dstHeight, dx + dstWidth, h);
                cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                // Each corner stretches a single corner pixel, so the four margins meet without
                // gaps.
                srcRect.set(0, 0, 1, 1);
                dstRect.set(0, 0, dx, dy);
                cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                srcRect.set(srcWidth - 1, 0, srcWidth, 1);
                dstRect.set(dx + dstWidth, 0, w, dy);
                cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                srcRect.set(0, srcHeight - 1, 1, srcHeight);
                dstRect.set(0, dy + dstHeight, dx, h);
                cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                srcRect.set(srcWidth - 1, srcHeight - 1, srcWidth, srcHeight);
                dstRect.set(dx + dstWidth, dy + dstHeight, w, h);
                cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                if (dy < 0) {
                    int reflectHeight = (int) ((float) srcHeight * 0.15);
                    float reflactRatio = reflectHeight;
                    reflactRatio *= scaledBitmap.scale;
                    srcRect.set(0, srcHeight - reflectHeight, srcWidth, srcHeight);
                    dstRect.set(0, h - (int) reflactRatio, w, h);
                    cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                    srcRect.set(0, srcHeight - reflectHeight, 1, srcHeight);
                    dstRect.set(0, h - (int) reflactRatio, dx, h);
                    cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                    srcRect.set(srcWidth - 1, srcHeight - reflectHeight, srcWidth, srcHeight);
                    dstRect.set(w - dx, h - (int) reflactRatio, w, h);
                    cvs.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
                }
            }
        }
        catch (Error e) {
        }
        
        // An Error while drawing is swallowed above, so the bitmap returned here may be only
        // partly drawn.
        scaledBitmap.bitmap = dstBmp;
        scaledBitmap.offsetX = dx;
        scaledBitmap.offsetY = dy;

        return scaledBitmap;
	}
}
