/*
 * Supplies per-name cache settings and builds the cache objects. Settings live in a map keyed
 * "cache.<name><suffix>", in which only "qimage" entries are filled. Each getter falls back to its
 * own default when a key is missing. The L1 size is computed once from heap and screen size, and
 * getCache keeps one TwoLevelCache per name, configured from these values.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

import android.content.Context;

import com.evlabex.tencent.common.utils.ScreenUtil;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;

import java.util.HashMap;
import java.util.Map;

public class CacheConfig {
    /**
     * Used only as the fallback in getL2Size: 10 MB when DownloadFileUtils reports storage
     * available, otherwise 5 MB.
     */
    public static final long defaultSize = DownloadFileUtils.isStorageAvailable() ? 10 * 1024 * 1024 : 5 * 1024 * 1024;
    public static boolean l1SizeSet = false;
    public static Object lock = new Object();

    static final Map<String, Long> defaults = new HashMap<String, Long>();

    static {
        defaults.put("cache.qimage.l1enable", 1L);
        defaults.put("cache.qimage.l2enable", 1L);

        defaults.put("cache.qimage.l2rawdatasize", (long) (2 * 1024 * 1024));
        defaults.put("cache.qimage.l2size", (long) (10 * 1024 * 1024));
        defaults.put("cache.qimage.l2lifetime", (long) (3 * 24 * 60 * 60 * 1000));

    }

    /**
     * Picks a memory budget from the maximum heap in MB and the shorter screen side. A heap over
     * 180 MB with a side of at least 1080 gives 32 MB, and a heap over 90 MB with a side of at
     * least 720 gives 14 MB. Otherwise a heap of 40 MB or more gives 7 MB, and anything smaller
     * gives 4 MB. A 128 MB heap on a 1080 screen gets 14 MB because it fails the 180 MB test.
     */
    static long computeL1Size(Context ctx) {
        long l1size = 4 * 1024 * 1024;
        int processMaxMem = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        int screenMinPx = Math.min(ScreenUtil.getScreenWidth(ctx), ScreenUtil.getScreenHeight(ctx));
        if (processMaxMem > 90) {
            if (screenMinPx >= 1080 && processMaxMem > 180) {
                return 32 * 1024 * 1024;
            } else if (screenMinPx >= 720) {
                return 14 * 1024 * 1024;
            }
        }
        if (processMaxMem >= 40) {
            l1size = 7 * 1024 * 1024;
        }
        return l1size;
    }

    public static long getL1Enabled(String name) {
        return getLongConfig(name, ".l1enable", 1);
    }

    public static long getL1Size(Context ctx, String name) {
        synchronized (lock) {
            // The size is stored only once, so later calls reuse the result computed with the
            // first context passed in.
            if (!l1SizeSet) {
                defaults.put("cache.qimage.l1size", computeL1Size(ctx));
                l1SizeSet = true;
            }
        }
        return getLongConfig(name, ".l1size", 2 * 1024 * 1024);
    }


    /**
     * For name "qimage" and key ".l2size", this looks up "cache.qimage.l2size".
     */
    static long getLongConfig(String name, String key, long defval) {
        key = "cache." + name + key;
        Long val = defaults.get(key);
        if (val != null) {
            return (long) val;
        }
        return defval;
    }

    public static long getL2Enabled(String name) {
        return getLongConfig(name, ".l2enable", 1);
    }

    public static long getL2RawDataSize(String name) {
        return getLongConfig(name, ".l2rawdatasize", 0);
    }

    public static long getL2Size(String name) {
        return getLongConfig(name, ".l2size", defaultSize);
    }

    public static long getL2Lifetime(String name) {
        return getLongConfig(name, ".l2lifetime", 7 * 24 * 60 * 60 * 1000);
    }

    static Map<String, ImageCache> caches = new HashMap<String, ImageCache>();

    public static synchronized ImageCache getCache(Context ctx, String name) {
        synchronized (lock) {
            if (!l1SizeSet) {
                defaults.put("cache.qimage.l1size", computeL1Size(ctx));
                l1SizeSet = true;
            }
        }
        ImageCache ic = caches.get(name);
        if (ic == null) {  // first request for this name: build the cache from its config and keep it
            long l1enabled, l1size;
            long l2enabled, l2rawdatasize, l2size, l2lifetime;

            l1enabled = getL1Enabled(name);
            l1size = getL1Size(ctx, name);
            l2enabled = getL2Enabled(name);
            l2rawdatasize = getL2RawDataSize(name);
            l2size = getL2Size(name);
            l2lifetime = getL2Lifetime(name);

            ic = new TwoLevelCache(name)
                    .enableMemory(l1enabled, l1size)
                    .enableDisk(ctx, l2enabled, l2rawdatasize, l2size, l2lifetime);
            caches.put(name, ic);
        }

        return ic;
    }

}
