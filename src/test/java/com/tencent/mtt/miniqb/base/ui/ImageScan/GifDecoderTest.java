/*
 * Builds tiny GIF89a files byte by byte to test GifDecoder and AnimateView. decode starts a
 * decoder on the data, either as a stream or as a byte array, and waits for the listener's status
 * -1, which ends every decode. The tests then read the frames, each holding a bitmap and a delay,
 * which nextFrame walks in a loop. The last test gives AnimateView two still images in turn and
 * checks that the second is the one drawn.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderTest {
    private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, BLACK = 0xff000000;

    /** LZW with 3-bit codes: a clear code before every two indices keeps the code size fixed. */
    private static byte[] lzw(int... indices) {
        // With a minimum code size of 2, code 4 clears and code 5 ends; the indices 0, 1, 2, 3
        // become the codes 4, 0, 1, 4, 2, 3, 5.
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < indices.length; i++) {
            if (i % 2 == 0) codes.add(4);
            codes.add(indices[i]);
        }
        codes.add(5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc = 0, bits = 0;
        for (int c : codes) {
            // Codes are packed least significant bit first: 4, 0 and 1 make the first byte 4 | 0
            // << 3 | 1 << 6 = 0x44, and the 1's last bit, a zero, carries over in acc into the
            // next byte.
            acc |= c << bits;
            bits += 3;
            while (bits >= 8) { out.write(acc & 0xff); acc >>= 8; bits -= 8; }
        }
        // Writes the remaining bits, padded with zeros, as a final byte.
        if (bits > 0) out.write(acc);
        return out.toByteArray();
    }

    private static void frame(ByteArrayOutputStream gif, int delay, int transparent, int... indices) {
        // Graphic control extension: introducer 0x21, label 0xF9 and block size 4, then a packed
        // byte whose bit 0 flags a transparent index, the delay in hundredths of a second, the
        // transparent index and a block terminator.
        gif.write(0x21); gif.write(0xF9); gif.write(4);
        gif.write(transparent >= 0 ? 1 : 0); gif.write(delay); gif.write(0); gif.write(Math.max(transparent, 0)); gif.write(0);
        // Image descriptor at 0, 0 with a size of 2 x 2 in little-endian words and no local colour
        // table, then an LZW minimum code size of 2.
        gif.write(0x2C); gif.write(new byte[]{0, 0, 0, 0, 2, 0, 2, 0, 0}, 0, 9);
        gif.write(2);
        byte[] data = lzw(indices);
        // The code data goes out as one sub-block with a single length byte in front, which is
        // enough for these short images, and a zero-length block then closes the image.
        gif.write(data.length); gif.write(data, 0, data.length); gif.write(0);
    }

    /** Two 2x2 frames; the second leaves its transparent pixels showing the first. */
    private static byte[] twoFrameGif() {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // Header, then a 2 x 2 logical screen whose packed byte 0x81 flags a global colour table
        // of 2^(1+1) = 4 entries, which the next 12 bytes fill.
        gif.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, (byte) 0x81, 0, 0}, 0, 13);
        gif.write(new byte[]{(byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0}, 0, 12);
        // Frame one has delay 10, no transparency and one pixel of each of the four colours.
        frame(gif, 10, -1, 0, 1, 2, 3);
        // In frame two index 3 is transparent, so its first two pixels keep frame one's colours
        // and the other two take indices 1 and 0.
        frame(gif, 20, 3, 3, 3, 1, 0);
        gif.write(0x3B);
        return gif.toByteArray();
    }

    /** One 2x2 frame in a single colour of the table. */
    private static byte[] stillGif(int index) {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        gif.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, (byte) 0x81, 0, 0}, 0, 13);
        gif.write(new byte[]{(byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0}, 0, 12);
        frame(gif, 10, -1, index, index, index, index);
        gif.write(0x3B);
        return gif.toByteArray();
    }

    private static List<Integer> decode(GifDecoder[] holder, byte[] data, boolean asStream) throws Exception {
        final List<Integer> statuses = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        ScanStateListener listener = new ScanStateListener() {
            @Override
            public void onStatusChanged(boolean ok, int status) {
                // Failed statuses are shifted by 100 so that one list holds both kinds; a failed
                // end, status -1, shows up as 99.
                statuses.add(ok ? status : 100 + status);
                // Status -1 ends both good and failed decodes, so the latch opens either way.
                if (status == -1) done.countDown();
            }
        };
        holder[0] = asStream ? new GifDecoder(new ByteArrayInputStream(data), listener) : new GifDecoder(data, listener);
        holder[0].start();
        // Fails the test instead of hanging if the decoder does not report its end within 5 s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return statuses;
    }

    @Test
    public void decodesFramesWithDelaysAndTransparencyThenLoops() throws Exception {
        GifDecoder[] d = new GifDecoder[1];
        assertEquals(List.of(1, -1), decode(d, twoFrameGif(), true));
        GifDecoder decoder = d[0];
        assertEquals(2, decoder.width);
        assertEquals(2, decoder.getFrameCount());

        GifFrame first = decoder.nextFrame();
        assertSame(decoder.getFirstFrame(), first.bitmap);
        // GIF delays are given in hundredths of a second: 10 becomes 100 ms here, and 20 becomes
        // 200 ms below.
        assertEquals(100, first.delay);
        assertEquals(RED, first.bitmap.getPixel(0, 0));
        assertEquals(GREEN, first.bitmap.getPixel(1, 0));
        assertEquals(BLUE, first.bitmap.getPixel(0, 1));
        assertEquals(BLACK, first.bitmap.getPixel(1, 1));

        GifFrame second = decoder.nextFrame();
        assertEquals(200, second.delay);
        assertEquals(RED, second.bitmap.getPixel(0, 0));
        assertEquals(GREEN, second.bitmap.getPixel(1, 0));
        assertEquals(GREEN, second.bitmap.getPixel(0, 1));
        assertEquals(RED, second.bitmap.getPixel(1, 1));
        assertNull(second.next);
        // The second frame is the last one, yet nextFrame wraps back to the first.
        assertSame(first, decoder.nextFrame());
    }

    @Test
    public void notAGifEndsWithoutFrames() throws Exception {
        GifDecoder[] d = new GifDecoder[1];
        // Text with no GIF header ends straight away with status -1 marked as failed, so the list
        // holds 99 alone.
        assertEquals(List.of(99), decode(d, "not a gif at all".getBytes(), false));
        assertEquals(0, d[0].getFrameCount());
        assertNull(d[0].nextFrame());
        assertFalse(d[0].getFirstFrame() != null);
    }

    @Test
    public void aSecondStillImageReplacesTheFirstOnScreen() throws Exception {
        AnimateView view = new AnimateView(RuntimeEnvironment.getApplication());
        Canvas canvas = new Canvas(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // Shows index 0 and then index 2, each time drawing until the view has a frame, for up to
        // 500 rounds of 10 ms.
        for (int color : new int[]{0, 2}) {
            view.setImageBytes(stillGif(color));
            for (int i = 0; i < 500 && view.getCurrentFrame() == null; i++) {
                Thread.sleep(10);
                view.draw(canvas);
            }
        }
        assertEquals(BLUE, view.getCurrentFrame().getPixel(0, 0));
    }
}
