package com.evlabex.tencent.common.http;

import android.webkit.MimeTypeMap;

/**
 * Mime types by file extension, answered by the platform's MimeTypeMap.
 */
public class MimeTypeRegistry {

    private static MimeTypeRegistry instance = null;

    public static synchronized MimeTypeRegistry getInstance() {
        if (instance == null)
            instance = new MimeTypeRegistry();
        return instance;
    }

    public String getMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
