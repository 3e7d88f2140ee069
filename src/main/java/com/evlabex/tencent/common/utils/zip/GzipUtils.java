/*
 * Gzip-compresses and decompresses whole byte arrays in memory with java.util.zip; exceptions are
 * caught, after which compress returns its input and decompress returns null.
 */
package com.evlabex.tencent.common.utils.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZ压缩类
 */
public class GzipUtils {
    //压缩
    public static byte[] compress(byte[] data) {
        // Starts as the input itself, so any exception below returns the uncompressed bytes
        // unchanged.
        byte[] rtnByte = data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // finish writes the remaining compressed data and the gzip trailer before the bytes
            // are taken from out.
            gzip.finish();
            gzip.close();
            rtnByte = out.toByteArray();
            out.close();
        } catch (Exception e) {
        }
        return rtnByte;
    }
    //解压
    public static byte[] decompress(byte[] data) {
        // Input that is truncated, not valid gzip, or null gives null.
        byte[] rtnByte = null;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(in);
            byte[] buf = new byte[1024];
            int num = -1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((num = gzip.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, num);
            }
            // Reached only after the whole stream has been read; an exception midway leaves
            // rtnByte null and drops partial output.
            rtnByte = out.toByteArray();
            out.flush();
            out.close();
            gzip.close();
            in.close();
        } catch (Exception e) {
        }
        return rtnByte;
    }
}
