/*
 * Decodes DEFLATE data from source and serves the result as an InputStream, skipping a gzip header
 * first when format is 1. fillOutput runs a state machine in which state 0 reads a block header, 1
 * decodes the block, 2 reads the trailer and 3 means finished. It pulls bits through the 64-bit
 * bitBuf, writes bytes into outBuffer and mirrors them into a 32 KB window that back-references
 * copy from. The read methods, available and skip hand out bytes between readPos and outPos,
 * calling fillOutput when the buffer runs low. After the last block, the trailer's length is
 * compared with the output, and its CRC as well when verifyChecksum is set.
 */
package com.evlabex.tencent.common.utils.zip;

import java.io.IOException;
import java.io.InputStream;

/**
 * GZ解压类
 */
public class InflaterStream extends InputStream {

    /**
     * Holds decoded bytes, unread from readPos to outPos; the extra 300 bytes back up the decode
     * loop, which starts a symbol only while more than 300 are free, enough for one DEFLATE match
     * of at most 258 bytes.
     */
    byte[] outBuffer;
    private InputStream source;
    private int checksum;
    private int blockType;
    private boolean lastBlock;
    private int[] crcTable = new int[256];
    private int format;
    private boolean checksumOk;
    private boolean eof;
    private byte state;
    private boolean verifyChecksum;
    private byte[] window = new byte[32768];
    private int windowPos = 0;
    private int bufferSize;
    private long totalOut = 0;
    /**
     * outStart marks where the current fillOutput call began writing, so totalOut and the checksum
     * take in only that call's new bytes.
     */
    int outPos = 0, outStart = 0, readPos = 0;
    private int storedRemaining;
    /**
     * Index 0 holds the pending bits, the next one lowest, and index 1 counts them.
     */
    long[] bitBuf = new long[2];
    byte[] readBuffer = new byte[8];
    short[] litlens;
    short[] dists;

    public InflaterStream(InputStream stream, int format, boolean verifyChecksum) throws IOException {
        this(stream, 1024, format, verifyChecksum);
    }

    public InflaterStream(InputStream source, int bufferSize, int format, boolean verifyChecksum) throws IOException {
        this.source = source;
        this.eof = false;
        this.state = 0;
        this.verifyChecksum = verifyChecksum;
        this.format = format;
        this.bitBuf = new long[2];
        litlens = new short[18 * 64];
        dists = new short[32 * 4];
        this.bufferSize = bufferSize;
        this.outBuffer = new byte[bufferSize + 300];
        // The header is skipped before any bits are buffered, so the first bits read belong to the
        // first block header.
        if (this.format == 1) {
            DeflateUtils.skipGzipHeader(source);
        }
        this.checksum = 0;
    }

    /**
     * Takes the n lowest pending bits, refilling first if too few are held: with bitBuf[0] =
     * 0b1101 and n = 2 it returns 1 and leaves 0b11.
     */
    private int readBits(long n) throws IOException {
        int r = 0;
        if (n != 0) {
            if (bitBuf[1] < n) {
                fillBitBuffer();
            }
            r = (int) (bitBuf[0] & (1 << (int) n) - 1);
            bitBuf[0] = bitBuf[0] >>> (int) n;
            bitBuf[1] = bitBuf[1] - n;
        }
        return r;
    }

    private void fillOutput() throws IOException {
        int len;
        byte[] window = this.window;
        byte buffer[] = outBuffer;
        // Unread bytes move to the front so the rest of the buffer is free for new output.
        System.arraycopy(buffer, readPos, buffer, 0, outPos - readPos);
        outPos -= readPos;
        readPos = 0;
        outStart = outPos;
        // No refill while a stored block is pending, since those bytes are read from source
        // directly and buffering them would take them out of order.
        if (storedRemaining == 0 && bitBuf[1] < 15)
            fillBitBuffer();
        // Stops when free space falls to 300, when no input bits or stored bytes remain, or once
        // the stream is finished.
        while ((buffer.length - outPos > 300) && (bitBuf[1] > 0 || storedRemaining > 0) && state != 3) {
            if (state == 0)
                readBlockHeader();
            if (state == 1) {
                if (blockType == 0) {
                    if (storedRemaining > 0) {
                        int n = buffer.length - outPos > storedRemaining ? storedRemaining : buffer.length - outPos;
                        n = source.read(buffer, outPos, n);
                        if (n < 0) {
                            throw new IOException("3");
                        }
                        copyToWindow(windowPos, n, buffer, outPos);
                        outPos += n;
                        windowPos = (windowPos + n) & 0x7FFF;
                        storedRemaining -= n;
                    } else {

                        if (lastBlock) {
                            state = 2;
                        } else {
                            state = 0;
                        }
                        if (bitBuf[1] < 15)
                            fillBitBuffer();
                    }
                } else {
                    if (bitBuf[1] < 15)
                        fillBitBuffer();
                    // Symbols below 256 are literal bytes, 256 ends the block, and 257 to 285
                    // start a length-distance pair.
                    int symb = DeflateUtils.decodeSymbol(bitBuf, litlens);
                    if (symb < 256) {
                        window[windowPos] = (byte) symb;
                        windowPos = (windowPos + 1) & 0x7FFF;
                        buffer[outPos] = (byte) symb;
                        outPos++;
                    } else if (symb == 256) {
                        if (lastBlock) {
                            state = 2;
                        } else {
                            state = 0;
                        }
                    } else {
                        if (symb > 285) {
                            throw new IOException("1");
                        }
                        // The length table holds a pair per symbol: the even entry is the number
                        // of extra bits to read and the odd entry the base they are added to; the
                        // distance lookup below works the same way.
                        int len_n = readBits(DeflateUtils.EMPTY_LENGTHS[(symb - 257) << 1]) + DeflateUtils.EMPTY_LENGTHS[((symb - 257) << 1) + 1];
                        if (bitBuf[1] < 15)
                            fillBitBuffer();
                        symb = DeflateUtils.decodeSymbol(bitBuf, dists);
                        if (symb < 0 || symb > 29) {
                            throw new IOException("1");
                        }
                        int dist = readBits(DeflateUtils.EMPTY_DISTANCES[(symb) << 1]) + DeflateUtils.EMPTY_DISTANCES[((symb) << 1) + 1];
                        // A distance of 0, or one longer than the 32 KB window, cannot point into
                        // written data.
                        if (dist <= 0 || dist > window.length) {
                            throw new IOException("1");
                        }
                        int pos = windowPos - dist;
                        pos += pos < 0 ? window.length : 0;
                        // copy the back reference in whole chunks of the distance, then the rest
                        len = len_n / dist;
                        int n = len_n - dist * len;
                        // Each chunk reads from the same pos because the previous chunk wrote
                        // identical bytes into the window, which lets a match overlap its own
                        // output: distance 2 and length 5 give two copies of the same two bytes,
                        // then one more.
                        for (int i = 0; i < len; i++) {
                            copyFromWindow(pos, dist, buffer, outPos);
                            copyToWindow(windowPos, dist, buffer, outPos);
                            outPos += dist;
                            windowPos = (windowPos + dist) & 0x7FFF;
                        }
                        copyFromWindow(pos, n, buffer, outPos);
                        copyToWindow(windowPos, n, buffer, outPos);
                        outPos += n;
                        windowPos = (windowPos + n) & 0x7FFF;
                    }
                    if (bitBuf[1] < 15)
                        fillBitBuffer();
                }
            }
            // Reached when the final block ends; this call's output is counted before the trailer
            // is read.
            if (state == 2) {

                state = 3;
                totalOut = (totalOut + (outPos - outStart)) & 0xFFFFFFFFL;
                if (verifyChecksum)
                    checksum = DeflateUtils.updateCrc(crcTable, checksum, buffer, outStart, outPos - outStart);

                // trailer: CRC32 and uncompressed size, little endian
                readBits(bitBuf[1] & 7);
                int crc = readBits(8) | (readBits(8) << 8) | (readBits(8) << 16) | (readBits(8) << 24);
                long bytes = (readBits(8) | (readBits(8) << 8) | (readBits(8) << 16) | (readBits(8) << 24)) & 0xFFFFFFFFL;
                // The length is always checked and the CRC only with verifyChecksum; a mismatch
                // throws IOException with message "2".
                checksumOk = bytes == totalOut;
                if (verifyChecksum)
                    checksumOk &= checksum == crc;
                if (!checksumOk) {
                    throw new IOException("2");
                }
            }
        }

        if (state != 3 && eof && outPos == 0) {
            throw new IOException("3");
        }

        // Skipped in state 3, whose bytes were already counted when the trailer was read, so no
        // byte is counted twice.
        if (state != 3) {
            totalOut = (totalOut + (outPos - outStart)) & 0xFFFFFFFFL;

            if (verifyChecksum) {
                checksum = DeflateUtils.updateCrc(crcTable, checksum, buffer, outStart, outPos - outStart);
            }
        }
    }

    /**
     * Copies n window bytes starting at pos, splitting at the end of the window: pos 32766 with n
     * 5 takes two bytes from the end, then three from the start.
     */
    private void copyFromWindow(int pos, int n, byte[] buffer, int outPos) {
        if (pos + n < window.length) {
            System.arraycopy(window, pos, buffer, outPos + 0, n);
        } else {
            System.arraycopy(window, pos, buffer, outPos + 0, window.length - pos);
            System.arraycopy(window, 0, buffer, outPos + window.length - pos, n - (window.length - pos));
        }
    }

    /**
     * Reads the final-block bit and the two-bit block type, then either builds litlens and dists
     * for fixed or dynamic codes or sets up a stored block, and moves to state 1; the header
     * arrays hold the distance code.
     */
    private void readBlockHeader() throws IOException {
        int numLitCodes;
        int numDistCodes;
        int numCodeLenCodes;
        int count;
        int[] headerBits = new int[30];
        int[] headerVal = new int[30];
        byte[] headerLen = new byte[30];
        int[] literalLenBits = new int[286];
        int[] literalLenVal = new int[286];
        byte[] literalLenLen = new byte[286];
        lastBlock = readBits(1) == 1;
        blockType = readBits(2);

        // Block type 3 ends decoding with IllegalArgumentException rather than IOException.
        if (blockType == 3) {
            throw new IllegalArgumentException();
        } else if (blockType == 1) {
            DeflateUtils.buildFixedTables(literalLenBits, literalLenLen, headerBits, headerLen);
            numLitCodes = 286;
            numDistCodes = 30;

            for (int i = 0; i < numLitCodes; i++) {
                literalLenVal[i] = i;
            }
            for (int i = 0; i < numDistCodes; i++) {
                headerVal[i] = i;
            }

            DeflateUtils.buildDecodeTree(literalLenBits, literalLenLen, literalLenVal, litlens);
            DeflateUtils.buildDecodeTree(headerBits, headerLen, headerVal, dists);
        } else if (blockType == 2) {
            // Code counts arrive with offsets: 5 bits plus 257 literal/length codes, 5 bits plus 1
            // distance code, and 4 bits plus 4 code-length codes.
            numLitCodes = readBits(5) + 257;
            numDistCodes = readBits(5) + 1;
            numCodeLenCodes = readBits(4) + 4;
            if (numLitCodes > literalLenLen.length || numDistCodes > headerLen.length) {
                throw new IOException("3");
            }
            // Code-length code lengths arrive in this fixed order; entries that are not sent keep
            // length 0.
            int[] codeLenCodes = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
            int[] codeLenValues = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
            byte[] codeLenLengths = new byte[19];
            int[] reorderedCodeLength = new int[19];
            for (int i = 0; i < numCodeLenCodes; i++) {
                codeLenLengths[codeLenCodes[i]] = (byte) readBits(3);
            }
            DeflateUtils.assignHuffmanCodes(reorderedCodeLength, codeLenLengths);
            DeflateUtils.reverseBits(reorderedCodeLength, codeLenLengths);
            short[] codeLenTree = new short[2 * 19 * 2];
            DeflateUtils.buildDecodeTree(reorderedCodeLength, codeLenLengths, codeLenValues, codeLenTree);
            for (int i = 0; i < literalLenLen.length; i++) {
                literalLenLen[i] = 0;
            }
            for (int i = 0; i < headerLen.length; i++) {
                headerLen[i] = 0;
            }
            byte lastLen = 0;
            // Literal/length and distance code lengths are read as one run, so a repeat can cross
            // from one table into the other; a repeat past the declared total throws.
            for (int i = 0; i < numLitCodes + numDistCodes; ) {
                if (bitBuf[1] < 15)
                    fillBitBuffer();
                int symb = DeflateUtils.decodeSymbol(bitBuf, codeLenTree);
                int len = 1;
                if (symb < 16) {
                    lastLen = (byte) symb;
                } else if (symb == 16) {
                    symb = readBits(2) + 3;
                    len = symb;
                } else if (symb == 17) {
                    lastLen = 0;
                    len = readBits(3) + 3;
                } else if (symb == 18) {
                    lastLen = 0;
                    len = readBits(7) + 11;
                }
                if (i + len > numLitCodes + numDistCodes) {
                    throw new IOException("3");
                }
                for (int j = 0; j < len; j++) {
                    if (i < numLitCodes) {
                        literalLenLen[i] = lastLen;
                    } else {
                        headerLen[i - numLitCodes] = lastLen;
                    }
                    i++;
                }
            }
            DeflateUtils.assignHuffmanCodes(literalLenBits, literalLenLen);
            for (int i = 0; i < literalLenVal.length; i++) {
                literalLenVal[i] = i;
            }
            DeflateUtils.reverseBits(literalLenBits, literalLenLen);
            DeflateUtils.buildDecodeTree(literalLenBits, literalLenLen, literalLenVal, litlens);

            for (int i = 0; i < headerVal.length; i++) {
                headerVal[i] = i;
            }
            DeflateUtils.assignHuffmanCodes(headerBits, headerLen);
            DeflateUtils.reverseBits(headerBits, headerLen);
            DeflateUtils.buildDecodeTree(headerBits, headerLen, headerVal, dists);
        } else {
            // stored block: length and its one's complement follow
            readBits(bitBuf[1] & 7);
            storedRemaining = readBits(8) | (readBits(8) << 8);
            if (bitBuf[1] < 15)
                fillBitBuffer();
            count = readBits(8) | (readBits(8) << 8);
            // LEN and its one's complement must add up to 0xFFFF: a LEN of 5 needs 0xFFFA.
            if (storedRemaining + count != 0xFFFF) {
                throw new IOException("3");
            }
            // Bytes already pulled into the bit buffer go out first; fillOutput copies the rest
            // straight from source.
            while (bitBuf[1] != 0 && storedRemaining > 0) {
                int c = readBits(8);
                window[windowPos] = (byte) c;
                windowPos = (windowPos + 1) & 0x7FFF;
                outBuffer[outPos] = (byte) c;
                outPos++;
                storedRemaining--;
            }

        }
        state = 1;
    }

    private void copyToWindow(int pos, int n, byte[] buffer, int outPos) {
        if (n + pos < window.length) {
            System.arraycopy(buffer, outPos, window, pos, n);
        } else {
            System.arraycopy(buffer, outPos, window, pos, window.length - pos);
            System.arraycopy(buffer, outPos + window.length - pos, window, 0, n - (window.length - pos));
        }
    }

    /**
     * Appends whole bytes above the pending bits, reading only as many as keep the total below 64:
     * with 10 bits pending it asks for 8 - 1 - 1 = 6 bytes. Once source returns -1, eof is set and
     * later calls read nothing.
     */
    private void fillBitBuffer() throws IOException {
        if (!eof) {
            int size = (int) (8 - (bitBuf[1] / 8) - 1);
            size = source.read(readBuffer, 0, size);
            if (size == -1)
                eof = true;
            for (int i = 0; i < size; i++) {
                bitBuf[0] = bitBuf[0] & ~(0xFFL << (int) bitBuf[1]);
                if (readBuffer[i] < 0) {
                    bitBuf[0] = bitBuf[0] | (((long) (readBuffer[i] + 256)) << (int) bitBuf[1]);
                } else {
                    bitBuf[0] = bitBuf[0] | (((long) readBuffer[i]) << (int) bitBuf[1]);
                }
                bitBuf[1] = bitBuf[1] + 8;
            }
        }
    }

    @Override
    public int available() throws IOException {
        if (outPos - readPos < outBuffer.length - 300)
            fillOutput();
        return outPos - readPos;
    }

    @Override
    public void close() throws IOException {
        source.close();
        bitBuf = null;
        litlens = null;
        dists = null;
    }

    @Override
    public int read() throws IOException {
        if (outPos - readPos == 0)
            fillOutput();
        // Returns -1 only when nothing is buffered and source has ended; the mask maps the signed
        // byte to 0 to 255.
        return (outPos - readPos == 0 && eof) ? -1
                : (outBuffer[readPos++] + 256 & (0xFF));
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (outPos - readPos < outBuffer.length - 300)
            fillOutput();
        int av = available();
        // Copies at most the buffered count and returns -1 when nothing was copied, which also
        // happens for a request of zero bytes.
        len = len > av ? av : len;
        System.arraycopy(outBuffer, readPos, b, off, len);
        readPos += len;
        return len == 0 ? -1 : len;
    }

    @Override
    public long skip(long n) throws IOException {
        long j = 0;
        // Decodes into a bufferSize scratch array and discards the bytes until n are skipped, the
        // stream finishes or a read returns -1; returns the number skipped.
        byte[] read = new byte[bufferSize];
        while (j < n && state != 3) {
            int r = read(read, 0, (int) Math.min(read.length, n - j));
            if (r < 0) {
                break;
            }
            j += r;
        }
        return j;
    }

}
