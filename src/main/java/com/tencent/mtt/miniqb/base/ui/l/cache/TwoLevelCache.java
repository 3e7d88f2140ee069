/*
 * Combines a DecodedImageCache in memory with a DiskCache of encoded bytes. The constructor
 * creates neither level, so enableMemory and enableDisk must be called before use, and either
 * level may be left off. get tries memory first, then decodes from disk and caches the result in
 * memory. put stores bytes on disk, or decodes them straight into memory when there is no disk
 * level.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

import android.content.Context;

import com.evlabex.tencent.common.utils.bitmap.ScaleConfig;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;

public class TwoLevelCache implements ImageCache {

    String name;
    DiskCache disk;
    DecodedImageCache memory;
    boolean memEnabled, diskEnabled;

    public TwoLevelCache(String name) {
        this.name = name;
    }

    @Override
    public synchronized BitmapHolder get(String url, int targetWidth, int targetHeight, boolean autoCrop, int scaleMode) {

        BitmapHolder bmp = null;

        if (memEnabled) {
            bmp = memory.get(url);
            // A memory hit is checked only when a size is requested, and a holder decoded without
            // a ScaleConfig is returned as is.
            if (bmp != null && targetWidth > 0 && targetHeight > 0) {
                ScaleConfig opt = bmp.getOptions();
                if (opt != null) {
                    // Width, height and scale mode must match the cached decode, but autoCrop is
                    // not compared. On a mismatch, the entry is removed, which recycles its
                    // bitmap, and the disk copy is decoded again at the new size.
                    if (targetWidth != opt.targetWidth || targetHeight != opt.targetHeight || scaleMode != opt.scaleMode) {
                        memory.remove(url);
                        bmp = null;
                    }
                }
            }
        }

        if (bmp == null && diskEnabled) {
            try {
                bmp = disk.getImage(url, targetWidth, targetHeight, autoCrop, scaleMode);
            } catch (OutOfMemoryError oome) {
                // A decode that runs out of memory shrinks the memory level to 40% of its budget,
                // and the lookup returns null.
                trimMemory();
            } catch (Exception e) {
            }
            if (memEnabled && bmp != null) {
                memory.put(url, bmp);
            }
        }

        return bmp;
    }

    public TwoLevelCache enableMemory(long enable, long maxSize) {
        memEnabled = (enable != 0);
        if (memEnabled) {
            memory = new DecodedImageCache(name, maxSize);
        }
        return this;
    }

    public TwoLevelCache enableDisk(
            Context ctx,
            long enable, long compressedSize, long maxSize, long lifetime) {
        diskEnabled = (enable != 0);
        if (diskEnabled) {
            disk = new DiskCache(ctx, name, compressedSize, maxSize, lifetime);
        }
        return this;
    }

    @Override
    public void clear() {
        // Only trims the disk directory to its size and lifetime; the memory level is left as it
        // is.
        if (diskEnabled) {
            DownloadFileUtils.trimDir(disk.getDir(), disk.getMaxSize(), disk.getLifetime());
        }
    }

    @Override
    public synchronized void put(String url, byte[] img) {
        if (diskEnabled) {
            // With a disk level, nothing is decoded here, and memory is filled on a later get.
            disk.putBytes(url, img);
        } else if (memEnabled) {
            BitmapHolder holder = null;
            try {
                holder = new BitmapHolder(img);
            } catch (OutOfMemoryError e) {
                trimMemory();
            } catch (Exception e) {
            }
            if (holder != null) {
                memory.put(url, holder);
            }
        }
    }

    @Override
    public synchronized BitmapHolder getFromMemory(String url, int targetWidth, int targetHeight
            , boolean autoCrop, int scaleMode) {
        BitmapHolder bmp = null;
        if (memEnabled) {
            bmp = memory.get(url);
            if (bmp != null && targetWidth > 0 && targetHeight > 0) {
                ScaleConfig opt = bmp.getOptions();
                if (opt != null) {
                    if (targetWidth != opt.targetWidth || targetHeight != opt.targetHeight || scaleMode != opt.scaleMode) {
                        memory.remove(url);
                        bmp = null;
                    }
                }
            }
        }

        return bmp;
    }

    public synchronized void trimMemory() {
        memory.trimTo(0, 0.4f);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (memEnabled) {
            sb.append("Cache[" + name + "] Statistics : \n");
            sb.append("L1 Count : " + memory.entryCount() + "\n");
            sb.append("L1 Size : " + memory.getTotalSize() + "\n");
            sb.append("L1 Hits : " + memory.hits + "\n");
            sb.append("L1 Miss : " + memory.misses + "\n");
            sb.append("L1 HIT Rate : " + (memory.hits + memory.misses == 0 ? 0 : memory.hits / (memory.hits + memory.misses)) + "\n");
        }
        return sb.toString();
    }
}
