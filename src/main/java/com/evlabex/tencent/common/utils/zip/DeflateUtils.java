package com.evlabex.tencent.common.utils.zip;

import java.io.IOException;
import java.io.InputStream;

public final class DeflateUtils {
    public static final int updateCrc(int[] crcTable, int oldCrc, byte[] buffer, int pos, int length) {
        if (crcTable[2] == 0)
            buildCrcTable(crcTable);

        int crc = ~oldCrc;

        for (int i = 0; i < length; i++)
            crc = crc >>> 8 ^ crcTable[(crc ^ buffer[i + pos]) & 0xff];

        return ~crc;
    }

    /**
     * Decodes symbol from inputbuffer. Throws IOException if symbol is invalid
     */
    public static final int decodeSymbol(long[] inputBuffer, short[] tree) throws IOException {
        // code symbols at huffman tree using bits from input. Start in tree index 0

        // a short buffer is not treated as an error
        if (inputBuffer[1] < 15) {
        }

        short index = 0;

        while (tree[index * 2] != -1) {
            // take next bit from input buffer
            index = tree[index * 2 + (int) (inputBuffer[0] & 1)];
            inputBuffer[0] >>>= 1;
            inputBuffer[1]--;

            if (index == 0)
                throw new IOException("5");
        }

        return tree[index * 2 + 1];
    }

    /**
     * Skips GZIP header to the beginning of compressed data
     */
    public static final void skipGzipHeader(InputStream inputstream) throws IOException {
        // check gzip magic bytes and deflate compression method
        if (inputstream.read() != 31 || inputstream.read() != 139 || inputstream.read() != 8)
            throw new IOException("0");

        // check flags
        int flags = inputstream.read();

        inputstream.skip(6);

        if ((flags & 4) == 4) // Extra field present
        {
            // skip
            inputstream.skip(inputstream.read() | inputstream.read() << 8);
        }

        if ((flags & 8) == 8) // Name present
        {
            // skip
            while (inputstream.read() > 0x0) ;
        }

        if ((flags & 16) == 16) // Comment present
        {
            // skip
            while (inputstream.read() > 0x0) ;
        }

        // skip header crc
        if ((flags & 2) == 2)
            inputstream.skip(2);
    }

    /**
     * Build crc table
     */
    private static final void buildCrcTable(int[] crcTable) {
        for (int i = 0; i < 256; i++) {
            int number = i;

            for (int j = 0; j < 8; j++) {
                if ((number & 1) == 1) {
                    number = number >>> 1 ^ 0xedb88320;
                } else {
                    number >>>= 1;
                }
            }
            crcTable[i] = number;
        }
    }

    /**
     * See RFC 1951 3.2.2
     */
    public static final void assignHuffmanCodes(int[] value, byte[] huffmanTree) {
        // find max code length
        byte maxCodeLength = 0;

        for (int i = 0; i < huffmanTree.length; i++) {
            byte b = huffmanTree[i];

            if (maxCodeLength <= b)
                maxCodeLength = b;
        }

        int lengthCount = maxCodeLength + 1;

        // calculate number of symbols by certain length
        short[] numberOfCodes = new short[lengthCount];

        for (int i = 0; i < huffmanTree.length; i++) {
            ++numberOfCodes[huffmanTree[i]];
        }

        int[] nextCodes = new int[lengthCount];

        numberOfCodes[0] = 0;
        int code = 0;

        // assign huffman codes
        for (int bits = 1; bits < lengthCount; bits++) {
            code = (code + numberOfCodes[bits - 1]) << 1;
            nextCodes[bits] = code;
        }

        for (int i = 0; i < value.length; i++) {
            byte len = huffmanTree[i];

            if (len != 0) {
                // assign huffman code to char
                value[i] = nextCodes[len];
                nextCodes[len]++;
            }
        }
    }

    /**
     * See RFC 1951 chapter 3.2.6
     */
    public static final void buildFixedTables(int[] value, byte[] huffmanTree, int[] distanceTableValues, byte[] distanceHuffmanTree) {
        // huffman tree with fixed codes
        // 0 - 143 literal codes, 144 - 255 literal codes, 280 - 285 length codes,
        // 286 - 287 unused

        for (int i = 0; i <= 143; i++) {
            value[i] = 48 + i;
            huffmanTree[i] = 8;
        }

        for (int i = 144; i <= 255; i++) {
            value[i] = 400 + i - 144;
            huffmanTree[i] = 9;
        }

        for (int i = 256; i <= 279; i++) {
            value[i] = i - 256;
            huffmanTree[i] = 7;
        }

        for (int i = 280; i < 286; i++) {
            value[i] = 192 + i - 280;
            huffmanTree[i] = 8;
        }

        reverseBits(value, huffmanTree);

        // build the distance table
        for (int i = 0; i < distanceTableValues.length; i++) {
            distanceTableValues[i] = i;
            distanceHuffmanTree[i] = 5;
        }

        reverseBits(distanceTableValues, distanceHuffmanTree);
    }

    /**
     * Build a tree table for decoding. See RFC 1951 3.2.2
     */
    public static final void buildDecodeTree(int[] value, byte[] huffmanTree, int[] outputValues, short[] outputTree) {
        // make sure tree array is empty
        for (int i = 0; i < outputTree.length; i++)
            outputTree[i] = 0;

        // initialize index for assignment
        short index = 1;

        // assign characters to tree structure
        for (short i = 0; i < value.length; i++) {
            if (huffmanTree[i] != 0) {
                short tempIndex = 0;

                // check one bit at time
                for (short bit = 0; bit < huffmanTree[i]; bit++) {
                    if (outputTree[tempIndex * 2] == 0) {
                        // assign new leaf and node

                        // next left node
                        outputTree[tempIndex * 2] = index++;
                        // next right node
                        outputTree[tempIndex * 2 + 1] = index++;
                    }

                    // if char code contains '1' at the bit 'bit', we go right in tree
                    tempIndex = outputTree[tempIndex * 2 + ((value[i] >>> bit) & 1)];
                }

                // mark it to value in symbol
                outputTree[tempIndex * 2] = -1;

                // store the decompressed value to tree
                outputTree[tempIndex * 2 + 1] = (short) outputValues[i];
            }
        }
    }

    /**
     * Reverse bits. See RFC 1951 3.2.2
     */
    public static final void reverseBits(int[] symbol, byte[] huffman) {
        for (int i = 0; i < symbol.length; i++) {
            int number = symbol[i];
            int reversedNumber = 0;

            for (int bit = 0; bit < huffman[i]; bit++) {
                // shift next bit from number to reversed number's LSB
                reversedNumber |= ((number >>> bit) & 1);

                reversedNumber <<= 1;
            }

            symbol[i] = reversedNumber >>> 1;
        }
    }

    // empty table
    public static final int[] EMPTY_LENGTHS = new int[] {};

    // empty table
    public static final int[] EMPTY_DISTANCES = new int[] {};
}
