/*
 * Decodes a GIF byte stream on a background thread into a linked chain of full-screen frames that
 * a player can walk while decoding is still going on. start runs run on a new thread. run reads
 * the whole input into data, then decode parses the blocks and readImage composes each image onto
 * the shared screen canvas. Pixel indices come from decodeLzw. Each composed screen becomes a
 * bitmap that addFrame appends under the object lock, which is also the lock nextFrame, clear and
 * the getters take on the caller's thread. The cancelled and finished flags are volatile and carry
 * the cross-thread signals.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.graphics.Bitmap;

import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Decodes a GIF (87a or 89a) on its own thread into a chain of GifFrame. The listener hears
 * (true, 1) once the first frame is ready, so the size is known, and (true, -1) when the file is
 * done; a file that yields no frame ends with (false, -1). nextFrame walks the chain for playback
 * and starts over once decoding has finished.
 */
public class GifDecoder implements Runnable {
    /**
     * Set from the logical screen descriptor before any frame is added, so they are valid once the
     * listener hears (true, 1).
     */
    public int width;
    public int height;

    private InputStream stream;
    private byte[] data;
    /**
     * Read cursor into data that every reader shares; each read advances it, so block parsing
     * depends on strict call order.
     */
    private int pos;
    private final ScanStateListener listener;
    /**
     * Set by clear on the caller's thread and polled by the decode loop, addFrame and run on the
     * decoder thread.
     */
    private volatile boolean cancelled = false;
    /**
     * Set only on the decoder thread, after decode returns without cancellation; nextFrame uses it
     * to know it may wrap to the first frame.
     */
    private volatile boolean finished = false;

    private GifFrame firstFrame;
    private GifFrame lastFrame;
    /**
     * Playback cursor for nextFrame, separate from lastFrame, which is the tail that addFrame
     * appends to.
     */
    private GifFrame currentFrame;
    private int frameCount = 0;

    private int[] globalTable;
    /**
     * Composed canvas that each image is drawn onto; a frame's bitmap is a copy of it at that
     * moment.
     */
    private int[] screen;
    /**
     * delay, disposal and transparentIndex come from the latest graphic control extension, apply
     * to the next image only, and are reset after it.
     */
    private int delay;
    private int disposal;
    private int transparentIndex = -1;

    public GifDecoder(InputStream stream, ScanStateListener listener) {
        this.stream = stream;
        this.listener = listener;
    }

    public GifDecoder(byte[] data, ScanStateListener listener) {
        this.data = data;
        this.listener = listener;
    }

    /**
     * Call once; each call starts another thread decoding the same input into the same chain.
     */
    public void start() {
        new Thread(this, "GifDecoder").start();
    }

    /**
     * Stops decoding and drops the frames; a bitmap already handed out stays usable.
     */
    public synchronized void clear() {
        cancelled = true;
        firstFrame = null;
        lastFrame = null;
        currentFrame = null;
        frameCount = 0;
    }

    /**
     * Returns null while playback sits on the newest frame and decoding continues, so the caller
     * waits and retries. With three frames and decoding finished, calls yield 1, 2, 3, 1, 2 and so
     * on. The first call returns firstFrame, which is null if no frame exists yet.
     */
    public synchronized GifFrame nextFrame() {
        if (currentFrame == null) {
            currentFrame = firstFrame;
        } else if (currentFrame.next != null) {
            currentFrame = currentFrame.next;
        } else if (finished) {
            currentFrame = firstFrame;
        } else {
            return null;
        }
        return currentFrame;
    }

    public synchronized GifFrame getCurrentFrameNode() {
        return currentFrame;
    }

    public synchronized Bitmap getFirstFrame() {
        return firstFrame != null ? firstFrame.bitmap : null;
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            // The stream is fully read into memory and closed even when reading throws; the
            // byte-array constructor skips this step.
            if (data == null) {
                try {
                    data = DownloadFileUtils.readBytes(stream);
                } finally {
                    stream.close();
                }
            }
            ok = decode();
        } catch (Throwable e) {
            // A truncated or damaged file keeps the frames decoded before the damage.
            ok = false;
        }
        // A cancelled decoder ends silently, with no final callback.
        if (cancelled) {
            return;
        }
        finished = true;
        if (listener != null) {
            // Reports success if parsing ended cleanly or at least one frame was produced. A file
            // that breaks after two frames still reports true.
            listener.onStatusChanged(ok || getFrameCount() > 0, -1);
        }
    }

    private int readByte() {
        // Masks the sign so bytes read as 0..255; reading past the end throws, and run catches it.
        return data[pos++] & 0xff;
    }

    private int readShort() {
        // Little-endian: the bytes 0x40, 0x01 give 320.
        return readByte() | (readByte() << 8);
    }

    private int[] readColorTable(int size) {
        // Always 256 entries, so any 8-bit pixel index is in range; entries the file does not fill
        // stay 0, which is transparent black.
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return table;
    }

    /**
     * The sub-blocks that follow, joined; a zero-length block ends them.
     */
    private byte[] readBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        while ((size = readByte()) > 0) {
            out.write(data, pos, size);
            pos += size;
        }
        return out.toByteArray();
    }

    private boolean decode() {
        // 13 bytes is the 6-byte signature plus the 7-byte logical screen descriptor.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return false;
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        pos += 2; // background colour index and pixel aspect ratio
        if ((packed & 0x80) != 0) {
            // The low three bits n give 2^(n+1) colours: n = 7 gives 256 and n = 1 gives 4.
            globalTable = readColorTable(2 << (packed & 7));
        }
        screen = new int[width * height];
        // 0x2C starts an image, 0x21 an extension and 0x3B the trailer. Any other byte stops
        // parsing with false, but frames already added are kept.
        while (!cancelled && pos < data.length) {
            int code = readByte();
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                int label = readByte();
                if (label == 0xF9) {
                    readByte(); // block size, always 4
                    int flags = readByte();
                    // Disposal is bits 2–4. The delay is stored in hundredths of a second, so 5
                    // becomes 50 ms.
                    disposal = (flags >> 2) & 7;
                    delay = readShort() * 10;
                    int index = readByte();
                    transparentIndex = (flags & 1) != 0 ? index : -1;
                    // Consumes the block terminator that follows the four fixed bytes.
                    readBlocks();
                } else {
                    readBlocks();
                }
            } else if (code == 0x3B) {
                return true;
            } else {
                return false;
            }
        }
        // Running off the end without a trailer still counts as success.
        return true;
    }

    private void readImage() {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        // A local table replaces the global one for this image only.
        int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        boolean interlaced = (packed & 0x40) != 0;
        int minCodeSize = readByte();
        // The image data is read before the table check, so pos moves past this image even when it
        // is skipped for lack of colours.
        byte[] pixels = decodeLzw(readBlocks(), minCodeSize, iw * ih);
        if (table == null) {
            return;
        }

        // Snapshot taken before drawing, so disposal 3 can restore the canvas as it was before
        // this frame.
        int[] saved = disposal == 3 ? screen.clone() : null;
        int pass = 0;
        // Interlaced with ih = 10, source rows map to y = 0, 8, then 4, then 2, 6, then 1, 3, 5,
        // 7, 9.
        int step = interlaced ? 8 : 1;
        int line = 0;
        for (int row = 0; row < ih; row++) {
            int y = row;
            if (interlaced) {
                // Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
                // every 2nd from 1.
                if (line >= ih) {
                    pass++;
                    line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                }
                y = line;
                line += step;
            }
            int sy = iy + y;
            // Rows outside the logical screen are dropped; columns are clipped in the same way
            // below.
            if (sy >= height) {
                continue;
            }
            for (int x = 0; x < iw; x++) {
                int sx = ix + x;
                int index = pixels[row * iw + x] & 0xff;
                // Transparent pixels leave whatever the earlier frames drew underneath.
                if (sx < width && index != transparentIndex) {
                    screen[sy * width + sx] = table[index];
                }
            }
        }
        addFrame(Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888), delay);

        // Disposal 2 clears the frame's area before the next frame, 3 puts back what was there.
        if (disposal == 2) {
            // Only the frame's rectangle is cleared, clipped to the screen.
            for (int y = iy; y < Math.min(height, iy + ih); y++) {
                for (int x = ix; x < Math.min(width, ix + iw); x++) {
                    screen[y * width + x] = 0;
                }
            }
        } else if (saved != null) {
            screen = saved;
        }
        disposal = 0;
        delay = 0;
        transparentIndex = -1;
    }

    /**
     * The chain is changed under the lock so nextFrame never sees a half-linked node; the listener
     * runs outside the lock.
     */
    private void addFrame(Bitmap bitmap, int frameDelay) {
        boolean first;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            GifFrame frame = new GifFrame(bitmap, frameDelay);
            first = firstFrame == null;
            if (first) {
                firstFrame = frame;
            } else {
                lastFrame.next = frame;
            }
            lastFrame = frame;
            frameCount++;
        }
        if (first && listener != null) {
            listener.onStatusChanged(true, 1);
        }
    }

    /**
     * Variable-length LZW as GIF uses it; missing codes at the end leave index 0.
     */
    private static byte[] decodeLzw(byte[] in, int minCodeSize, int count) {
        // Sized to the pixel count; positions the codes never reach stay index 0.
        byte[] out = new byte[count];
        // With minCodeSize 2, clear is 4, end is 5, codes start at 3 bits, and the first free
        // table entry is 6.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int next = clear + 2;
        // 4096 entries is the 12-bit maximum code space of GIF LZW.
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        // One more than the table size, which leaves room for a full prefix chain plus the extra
        // first byte that the not-yet-defined code case pushes.
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear && i < 4096; i++) {
            suffix[i] = (byte) i;
        }
        int old = -1;
        int first = 0;
        int top = 0;
        int bits = 0;
        int datum = 0;
        int inPos = 0;
        int outPos = 0;
        // When the stack is empty, one code is read and its string is pushed in reverse; each pass
        // then pops one byte to the output.
        while (outPos < count) {
            if (top == 0) {
                while (bits < codeSize) {
                    if (inPos >= in.length) {
                        return out;
                    }
                    // Codes are packed least-significant bit first across bytes.
                    datum |= (in[inPos++] & 0xff) << bits;
                    bits += 8;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = minCodeSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    next = clear + 2;
                    old = -1;
                    continue;
                }
                if (code == end) {
                    break;
                }
                // The first code after a clear is a literal. It is output directly and adds no
                // table entry.
                if (old == -1) {
                    out[outPos++] = suffix[code];
                    old = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code not yet in the table stands for old's string followed by that string's
                // own first byte.
                if (code >= next) {
                    stack[top++] = (byte) first;
                    code = old;
                }
                while (code >= clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                // Adds the entry old + first; once 4096 is reached the table stays frozen until a
                // clear.
                if (next < 4096) {
                    prefix[next] = (short) old;
                    suffix[next] = (byte) first;
                    next++;
                    // Widens codes when next hits a power of two: next = 8 with mask 7 becomes
                    // size 4 with mask 15.
                    if ((next & codeMask) == 0 && next < 4096) {
                        codeSize++;
                        codeMask += next;
                    }
                }
                old = inCode;
            }
            out[outPos++] = stack[--top];
        }
        return out;
    }
}
