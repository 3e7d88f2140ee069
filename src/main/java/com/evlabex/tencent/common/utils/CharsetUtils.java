package com.evlabex.tencent.common.utils;

import java.nio.charset.Charset;

public class CharsetUtils {

    /**
     * The Java name of a MIME charset, or null when the platform does not know it.
     */
    public static String toJavaCharset(String mimeCharset) {
        if (mimeCharset == null)
            return null;
        try {
            return Charset.forName(mimeCharset.trim()).name();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isDecodingSupported(String javaCharset) {
        try {
            return Charset.isSupported(javaCharset);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for an empty string or one of spaces, tabs and line breaks only.
     */
    public static boolean isWhitespace(String s) {
        if (s == null)
            return true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
                return false;
        }
        return true;
    }
}
