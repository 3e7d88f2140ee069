package com.evlabex.tencent.common.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes quoted-printable while reading: "=41" gives 'A', "=" before a line break joins the
 * lines, and a malformed escape is passed on as written.
 */
public class QuotedPrintableInputStream extends InputStream {

    private final InputStream in;

    private int pending = -1;

    private int pending2 = -1;

    public QuotedPrintableInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        if (pending != -1) {
            int c = pending;
            pending = pending2;
            pending2 = -1;
            return c;
        }
        while (true) {
            int c = in.read();
            if (c != '=')
                return c;
            int h = in.read();
            if (h == '\r' || h == '\n') {
                if (h == '\r') {
                    int n = in.read();
                    if (n != '\n' && n != -1) {
                        pending = n;
                        return read();
                    }
                }
                continue;
            }
            int l = in.read();
            int hv = Character.digit(h, 16);
            int lv = Character.digit(l, 16);
            if (hv == -1 || lv == -1) {
                pending = h;
                pending2 = l;
                return '=';
            }
            return (hv << 4) | lv;
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
