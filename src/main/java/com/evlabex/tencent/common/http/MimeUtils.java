package com.evlabex.tencent.common.http;

public class MimeUtils {

    /**
     * The lower-case extension of a url's file name, without query or fragment: ".../a.PNG?x=1"
     * gives "png". Null when there is none.
     */
    public static String getFileExtension(String url) {
        if (url == null)
            return null;
        int end = url.length();
        int q = url.indexOf('?');
        int f = url.indexOf('#');
        if (q != -1)
            end = q;
        if (f != -1 && f < end)
            end = f;
        String path = url.substring(0, end);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot == -1 || dot < slash || dot == path.length() - 1)
            return null;
        return path.substring(dot + 1).toLowerCase();
    }
}
