/*
 * Image cache contract: store raw bytes by URL and fetch decoded BitmapHolders, either from memory
 * alone or from any level.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

public interface ImageCache {
    BitmapHolder getFromMemory(String key, int width, int height, boolean autoCrop, int option);

    void put(String url, byte[] image);

    void clear();

    BitmapHolder get(String cacheKey, int width, int height, boolean autoCrop, int scaleMode);

}
