/*
 * Stores encoded image bytes as files in a per-name subdirectory of the cache root, each named by
 * the MD5 of its URL. When compressedSize is positive, a ByteCache of raw bytes sits in front of
 * the files. getImage checks that index, then the file, and decodes the bytes into a BitmapHolder.
 * It deletes the entry when nothing is found or the bytes do not decode. The size limit and
 * lifetime are only held here, for callers that trim the directory.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.Md5Utils;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskCache extends CacheBase {
    ByteCache index;
    boolean indexed;

    public DiskCache(Context ctx, String cacheName, long compressedSize, long maxSize, long lifetime) {
        // compressedSize is the byte budget of the in-memory index; a value of zero or less turns
        // the index off.
        indexed = compressedSize > 0;
        if (indexed) {
            index = new ByteCache(cacheName, compressedSize);
        }

        this.name = cacheName;
        this.maxSize = maxSize;
        this.lifetime = lifetime;

        dir = DownloadFileUtils.getSubDir(DownloadFileUtils.getCacheRoot(ctx), this.name);
    }

    public BitmapHolder getImage(String url, int targetWidth, int targetHeight, boolean autoCrop, int scaleMode) {
        byte[] data = null;
        if (indexed) {
            data = index.get(url);
        }
        if (data == null) {
            data = readFile(Md5Utils.md5String(url));
        }

        BitmapHolder holder = null;
        if (data != null && data.length != 0) {
            if (indexed) {
                // Putting the bytes again records them in the index after a file read. After an
                // index hit, it moves them to the recent end.
                index.put(url, data);
            }
            holder = new BitmapHolder(data, targetWidth, targetHeight, autoCrop, scaleMode);
            if (holder.getBitmap() == null) {
                // undecodable data: drop the entry
                deleteEntry(url);
                holder = null;
            }
        } else {
            // Reached for missing or empty data, and it also removes any empty file stored under
            // that name.
            deleteEntry(url);
        }
        return holder;
    }

    public void deleteEntry(String url) {
        if (indexed) {
            index.remove(url);
        }
        String fileName = Md5Utils.md5String(url);
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public void putBytes(String url, byte[] origin) {
        if (origin != null) {
            if (indexed) {
                index.put(url, origin);
            }
        } else {
            return;
        }

        writeFile(Md5Utils.md5String(url), origin);
    }

    void writeFile(String fileName, byte[] buffer) {

        FileOutputStream fos = null;

        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(dir, fileName);
            try {
                fos = DownloadFileUtils.openOutputStream(file, false);

                if (fos != null) {
                    fos.write(buffer, 0, buffer.length);
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                // The partial file is deleted, so a later read does not find truncated bytes.
                file.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

    }

    /**
     * Returns null when the file is missing or reading fails, including running out of memory, so
     * getImage treats these cases as a miss.
     */
    byte[] readFile(String fileName) {
        byte[] result = null;
        FileInputStream ins = null;
        try {
            final File f = new File(dir, fileName);
            if (f.exists()) {
                ins = new FileInputStream(f);
                result = DownloadFileUtils.readBytes(ins);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {

        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }
}
