/*
 * Decodes MIME encoded words of the form =?charset?B|Q?text?= found inside header text, leaving
 * the rest of the text untouched. decodeMimeText scans with the pattern and hands each charset,
 * encoding letter and payload to decodeWord. decodeWord routes Q payloads through
 * replaceUnderscores and the quoted-printable stream, and B payloads through the Base64 stream,
 * then builds a String in the resolved Java charset. Any failure in a word yields null, and the
 * caller then keeps that word's raw text.
 */
package com.evlabex.tencent.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MimeDecoder {
    /**
     * Group 1 is the text before the word (lazy, so it stops at the first "=?"), group 2 the
     * charset, group 3 a single word character for the encoding, and group 4 the payload, which
     * may not contain '?'.
     */
    private static final Pattern encodedWordPattern = Pattern.compile("(.*?)=\\?([^\\?]+?)\\?(\\w)\\?([^\\?]+?)\\?=", 32);

    public static String decodeBase64Text(String source, String charset) throws UnsupportedEncodingException {
        byte[] value = decodeBase64Bytes(source);
        return new String(value, charset);
    }

    /**
     * Returns null when CharsetUtils gives no Java charset or no decoding support, when the
     * payload is empty, when the encoding letter is neither Q nor B, or when decoding throws; the
     * IllegalStateException from the byte decoders is caught by the RuntimeException clause.
     */
    private static String decodeWord(String charset, String encodingType, String word) {
        String decoded = null;
        String javaCharset = CharsetUtils.toJavaCharset(charset);
        if (javaCharset != null && CharsetUtils.isDecodingSupported(javaCharset) && word.length() != 0) {
            try {
                if (encodingType.equalsIgnoreCase("Q")) {
                    decoded = decodeQPText(word, javaCharset);

                } else if (encodingType.equalsIgnoreCase("B")) {
                    decoded = decodeBase64Text(word, javaCharset);
                }
            } catch (UnsupportedEncodingException e) {
            } catch (RuntimeException e) {
            }
        }
        return decoded;
    }

    public static byte[] decodeQPBytes(String word) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            // The payload is read as US-ASCII bytes and streamed one decoded byte at a time until
            // read returns -1; an IOException is rethrown unchecked.
            byte[] wordbytes = word.getBytes("US-ASCII");
            QuotedPrintableInputStream is = new QuotedPrintableInputStream(new ByteArrayInputStream(wordbytes));
            while (true) {
                int c = is.read();
                if (c == -1) {
                    break;
                }
                buf.write(c);
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return buf.toByteArray();
    }

    public static String decodeQPText(String source, String charset) throws UnsupportedEncodingException {
        return new String(decodeQPBytes(replaceUnderscores(source)), charset);
    }

    public static byte[] decodeBase64Bytes(String source) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            byte[] encodedByteArray = source.getBytes("US-ASCII");
            Base64InputStream is = new Base64InputStream(new ByteArrayInputStream(encodedByteArray));
            while (true) {
                int c = is.read();
                if (c == -1) {
                    break;
                }
                buf.write(c);
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return buf.toByteArray();
    }

    /**
     * Encoded-word Q text writes a space as '_', so it is turned into "=20" before
     * quoted-printable decoding: "a_b" becomes "a=20b", which decodes to "a b".
     */
    private static String replaceUnderscores(String q) {
        StringBuilder sb = new StringBuilder(128);
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '_') {
                sb.append("=20");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Only the whitespace between two words that both decoded is dropped, so adjacent words join
     * directly while text before the first word is kept; a word that fails is appended raw, and
     * the next word's leading whitespace is then kept.
     */
    public static String decodeMimeText(String text) {
        if (text == null) {
            return text;
        }
        StringBuilder decoded = new StringBuilder();
        Matcher matcher = encodedWordPattern.matcher(text);
        int end = 0;
        boolean wasDecoded = false;
        while (matcher.find()) {
            String preceding = matcher.group(1);
            String word = decodeWord(matcher.group(2), matcher.group(3), matcher.group(4));
            if (word == null) {
                decoded.append(matcher.group(0));
            } else {
                if (!wasDecoded || !CharsetUtils.isWhitespace(preceding)) {
                    decoded.append(preceding);
                }
                decoded.append(word);
            }
            end = matcher.end();
            wasDecoded = word != null;
        }
        // A match always spans at least the "=?" and "?=" markers, so end stays 0 only when
        // nothing matched and the original string is returned.
        if (end != 0) {
            return decoded.append(text.substring(end)).toString();
        }
        return text;
    }
}
