/*
 * Holder for a bitmap and how it was placed. fitBitmap fills in bitmap, scale and the offsets that
 * center the drawn image in the target box.
 */
package com.tencent.mtt.miniqb.base;

import android.graphics.Bitmap;

public class ScaledBitmap {
    public int status = 0;
    public Bitmap bitmap = null;
    public Bitmap originalBitmap = null;
    public String url = null;
    public float scale = 1.0f;
    public int offsetX = 0;
    public int offsetY = 0;
    public long timestamp = 0;
    public int index = 0;
    public int loopCount = 1;
    
    String title = null;
    String subtitle = null;
    
    String path = null;
    boolean loading = false;
    boolean visible = false;
    String tag = null;
}
