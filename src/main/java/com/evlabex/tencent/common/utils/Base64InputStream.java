package com.evlabex.tencent.common.utils;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * Decodes base64 while reading; line breaks in the input are skipped.
 */
public class Base64InputStream extends FilterInputStream {

    public Base64InputStream(InputStream in) {
        super(Base64.getMimeDecoder().wrap(in));
    }
}
