/*
 * Holds a request body as a byte array and writes it to an output stream, either in one write or
 * in 4 KB slices with a short sleep after each slice. A call to cancel stops the sliced loop
 * before its next slice. The length reported is a running total kept by setData, separate from the
 * array that is written.
 */
package com.evlabex.tencent.common.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;

class ByteArrayBody implements HttpBody {

    private static int sleepMillis = 10;

    private static int chunkSize = 4 * 1024;

    private byte[] data;

    private int length;

    private boolean cancelled = false;

    public ByteArrayBody() {
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException, InterruptedException {
        writeChunked(outstream, false);
    }

    @Override
    public void writeChunked(OutputStream outstream, boolean chunked) throws IOException, InterruptedException {
        if (outstream != null) {
            if (chunked) {
                int posn = 0;
                // The loop ends at the end of data or once cancelled; e.g. 10000 bytes give slices
                // of 4096, 4096 and 1808, each followed by a 10 ms sleep.
                while (posn < data.length && !cancelled) {
                    int chunkLength = Math.min(chunkSize, data.length - posn);

                    outstream.write(data, posn, chunkLength);
                    posn += chunkLength;
                    if (posn < data.length) {
                    }
                    Thread.sleep(sleepMillis);
                }
            } else {
                outstream.write(data);
            }
        }
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
        // Length adds up across calls instead of being replaced, so after two arrays of 100 and 50
        // bytes data holds only the second while length is 150; null adds 0.
        length += (data != null ? data.length : 0);
    }

    @Override
    public boolean isLengthKnown() {
        return length >= 0;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

    @Override
    public String getDispositionName() {
        if (data != null && data.length > 0) {
            // The bytes are decoded with the platform default charset.
            String content = new String(data);
            if (content != null) {
                int start = content.indexOf("Content-Disposition");
                if (start > 3) {
                    // Takes the text from index 2 up to two characters before
                    // "Content-Disposition"; e.g. "--abc\r\nContent-Disposition" gives "abc".
                    String name = content.substring(2, start - 2);
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public void cancel() {
        this.cancelled = true;
    }
}
