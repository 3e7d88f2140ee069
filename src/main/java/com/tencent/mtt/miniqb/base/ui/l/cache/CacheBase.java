/*
 * Holds the name, directory, size limit and lifetime of a disk-backed cache, with getters for the
 * last three.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

import java.io.File;

public class CacheBase {
    protected String name;
    protected File dir;
    protected long maxSize;
    protected long lifetime;
    protected int revision = 0;

    public long getLifetime() {
        return lifetime;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public File getDir() {
        return dir;
    }
}
