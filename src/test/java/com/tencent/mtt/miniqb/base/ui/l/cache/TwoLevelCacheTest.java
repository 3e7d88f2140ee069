/*
 * Tests the image caches: DecodedImageCache, a size-bounded LRU of decoded BitmapHolders, and
 * TwoLevelCache. TwoLevelCache writes encoded bytes to a disk directory and keeps in memory the
 * holder decoded at the last requested size. Native graphics mode makes PNG encoding and decoding
 * real, so png() returns bytes that decode back to the size asked for.
 */
package com.tencent.mtt.miniqb.base.ui.l.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.evlabex.tencent.common.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoLevelCacheTest {

    /**
     * Fills a w x h bitmap with one colour and encodes it as PNG; the quality of 100 has no effect
     * on lossless PNG.
     */
    private static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void memoryEvictsLeastRecentlyUsedAndRefusesOversizedImages() {
        // 50 x 20 counts as 2,000 bytes; the fifth entry reaches the 97% mark of 10,000 and the
        // cache trims to 80%.
        DecodedImageCache memory = new DecodedImageCache("m", 10000);
        BitmapHolder[] holders = new BitmapHolder[5];
        for (int i = 0; i < 5; i++) {
            holders[i] = new BitmapHolder(png(50, 20, 0xff000000 | i));
            memory.put("k" + i, holders[i]);
            // Reading k0 after k3 is added makes k0 the most recently used entry, so k1 becomes
            // the oldest. With k4 the total reaches 10,000, and trimming to 8,000 evicts k1 and
            // recycles its bitmap.
            if (i == 3) {
                assertSame(holders[0], memory.get("k0"));
            }
        }
        assertEquals(8000, memory.getTotalSize());
        assertNull(memory.get("k1"));
        assertNull(holders[1].getBitmap());
        assertNotNull(memory.get("k0"));

        // At the same 2 bytes per pixel, 100 x 50 counts as 10,000, the whole limit, so the entry
        // is not kept.
        memory.put("big", new BitmapHolder(png(100, 50, 0xffffffff)));
        assertNull(memory.get("big"));
    }

    @Test
    public void diskServesMemoryMissesAndIsTrimmedBySizeAndAge() {
        TwoLevelCache cache = new TwoLevelCache("qtest")
                .enableMemory(1, 100000)
                .enableDisk(RuntimeEnvironment.getApplication(), 1, 0, 1000, 60000);
        byte[] small = png(50, 20, 0xff00ff00);
        cache.put("a", small);
        // put writes only to disk, so memory misses until a get decodes the file.
        assertNull(cache.getFromMemory("a", 0, 0, true, 0));
        // The miss in memory is decoded from the disk file at 25 x 10, and that holder is kept in
        // memory.
        BitmapHolder scaled = cache.get("a", 25, 10, true, 0);
        assertNotNull(scaled.getBitmap());
        assertSame(scaled, cache.getFromMemory("a", 0, 0, true, 0));
        // Another size recycles the decoded copy and decodes the file again.
        BitmapHolder full = cache.get("a", 50, 20, true, 0);
        assertNotSame(scaled, full);
        assertNull(scaled.getBitmap());
        assertNotNull(full.getBitmap());

        File dir = cache.disk.getDir();
        long now = System.currentTimeMillis();
        // Two 600-byte files that begin with the PNG bytes together go over the 1,000-byte limit.
        byte[] big = new byte[600];
        System.arraycopy(small, 0, big, 0, small.length);
        cache.put("old", big);
        cache.put("new", big);
        cache.put("expired", small);
        // Files are named by the MD5 of the key. Ages are set to 3, 2, 1 and 120 seconds.
        new File(dir, Md5Utils.md5String("a")).setLastModified(now - 3000);
        new File(dir, Md5Utils.md5String("old")).setLastModified(now - 2000);
        new File(dir, Md5Utils.md5String("new")).setLastModified(now - 1000);
        new File(dir, Md5Utils.md5String("expired")).setLastModified(now - 120000);
        // Trace: expired, at 120 s, is older than 60 s and goes first. That leaves a (small), old
        // (600) and new (600), which is over 1,000, so a and then old are removed, oldest first,
        // leaving new at 600.
        cache.clear();
        // The expired file goes by age; then the oldest go until the rest fit in 1,000 bytes.
        assertEquals(1, dir.listFiles().length);
        assertEquals(Md5Utils.md5String("new"), dir.listFiles()[0].getName());
        // The key was never decoded into memory and its file is gone, so both levels miss.
        assertNull(cache.get("old", 0, 0, true, 0));
    }

    @Test
    public void aHitRecycledForAnotherSizeLeavesTheMemoryLevel() {
        TwoLevelCache cache = new TwoLevelCache("qsize")
                .enableMemory(1, 100000)
                .enableDisk(RuntimeEnvironment.getApplication(), 1, 0, 100000, 60000);
        cache.put("a", png(50, 20, 0xff00ff00));
        // The 25 x 10 decode is now the memory entry for a.
        assertNotNull(cache.get("a", 25, 10, true, 0));
        // With the file gone, the other size misses on both levels and a later plain get finds
        // nothing rather than the emptied holder.
        cache.disk.deleteEntry("a");
        // The other size recycles the memory copy, and with no file there is nothing to decode.
        assertNull(cache.get("a", 50, 20, true, 0));
        assertNull(cache.get("a", 0, 0, true, 0));

        // A memory-only lookup for another size drops the entry too.
        cache.put("b", png(50, 20, 0xff0000ff));
        assertNotNull(cache.get("b", 25, 10, true, 0));
        // A memory-only lookup at another size returns null instead of the 25 x 10 holder.
        assertNull(cache.getFromMemory("b", 50, 20, true, 0));
        assertNull(cache.getFromMemory("b", 0, 0, true, 0));
    }
}
