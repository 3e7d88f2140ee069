package com.evlabex.tencent.common.http;

import com.evlabex.tencent.common.utils.StorageUtils;
import com.evlabex.tencent.common.utils.UrlUtils;

public class MimeUtils {

    /**
     * The lower-case extension of a url's file name, without query or fragment: ".../a.PNG?x=1"
     * gives "png". Null when there is none.
     */
    public static String getFileExtension(String url) {
        String extension = StorageUtils.getFileExtension(UrlUtils.getUrlPath(url));
        return extension == null ? null : extension.toLowerCase();
    }
}
