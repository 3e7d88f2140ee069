package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.download.engine.filetype.FileTypeChecker;

/**
 * 判断一个下载请求是真正的文件下载，还是应当在页面中打开的网页
 */
public class DownloadDecision {

    public interface Listener {
        void onShowDownload(Context context, String originUrl, DownloadTask info, String msg);

        void onOpenUrl(Context context, String url);
    }

    /**
     * 网页类型（html/xhtml，或文件名为 .htm/.html 且未给出其他类型）在页面中打开，其余按下载处理
     */
    public static void decide(Context context, String url, DownloadTask info, String msg, Listener listener) {
        if (listener == null) {
            return;
        }
        String mime = info != null && info.mimeType != null ? info.mimeType.toLowerCase() : "";
        String ext = info != null ? FileTypeChecker.getFileExtension(info.fileName) : null;
        boolean page = mime.startsWith("text/html") || mime.startsWith("application/xhtml")
                || (TextUtils.isEmpty(mime) && ext != null && (ext.equalsIgnoreCase("htm") || ext.equalsIgnoreCase("html")));
        if (page && !TextUtils.isEmpty(url)) {
            listener.onOpenUrl(context, url);
        } else {
            listener.onShowDownload(context, url, info, msg);
        }
    }
}
