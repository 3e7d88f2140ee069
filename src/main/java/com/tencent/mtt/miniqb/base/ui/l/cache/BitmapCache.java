/*
 * Gives the app one shared entry point to the "qimage" image cache. Lookups pass through overloads
 * that fill in defaults until getImageFull hands them to the ImageCache built by CacheConfig. put
 * stores raw encoded bytes, and the single instance is created on the first getInstance call.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

import com.evlabex.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;

public class BitmapCache {

    ImageCache cache = null;

    private static BitmapCache instance = null;

    private BitmapCache() {
        // Creating the instance also calls clear, which on the TwoLevelCache that CacheConfig
        // builds trims its disk directory to size and lifetime.
        cache = CacheConfig.getCache(MidPageHolder.getInstance().getActivity(), "qimage");
        cache.clear();
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public BitmapHolder get(String cacheKey) {
        // A width and height of 0 mean no target size, so the image is decoded at full size.
        return getImageSized(cacheKey, 0, 0);
    }

    public BitmapHolder getFromMemory(String cacheKey) {
        return cache.getFromMemory(cacheKey, 0, 0, true, BitmapUtils.defaultScaleMode);
    }

    public BitmapHolder getImageSized(String cacheKey, int width, int height) {
        return getImageScaled(cacheKey, width, height, true);
    }

    public BitmapHolder getImageScaled(String cacheKey, int width, int height, boolean autocrop) {
        return getImageFull(cacheKey, width, height, autocrop, BitmapUtils.defaultScaleMode);
    }

    public BitmapHolder getImageFull(String cacheKey, int width, int height, boolean autocrop, int scaleMode) {
        if (cacheKey == null) {
            return null;
        }

        return cache.get(cacheKey, width, height, autocrop, scaleMode);
    }

    public void put(String cacheKey, byte[] data) {
        if (cacheKey == null || data == null) {
            return;
        }

        cache.put(cacheKey, data);
    }
}
