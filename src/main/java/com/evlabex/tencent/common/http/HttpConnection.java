package com.evlabex.tencent.common.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a response that is being read.
 */
public class HttpConnection {

    /**
     * Told how many bytes each read gave.
     */
    public interface Listener {
        void onProgress(int bytes);
    }

    private final InputStream input;

    private final Runnable onClose;

    public HttpConnection(InputStream input, Runnable onClose) {
        this.input = input;
        this.onClose = onClose;
    }

    /**
     * Bytes read into buf at offset, or -1 at the end of the body.
     */
    public int read(byte[] buf, int offset, int length) throws IOException {
        return input == null ? -1 : input.read(buf, offset, length);
    }

    public int read(byte[] buf, int offset, int length, Listener listener) throws IOException {
        int n = read(buf, offset, length);
        if (n > 0 && listener != null)
            listener.onProgress(n);
        return n;
    }

    public void close() {
        try {
            if (input != null)
                input.close();
        } catch (IOException e) {
        }
        if (onClose != null)
            onClose.run();
    }
}
