/*
 * Classifies files as video, audio, image, document or text, or archive, working from a MIME type,
 * a file path or a bare extension. Fixed extension and MIME lists live in static arrays. The path-
 * and URL-based checks take the extension with DownloadFileUtils.getFileExtension and test it
 * against those lists. Extension comparisons are case-insensitive. In the video and image checks a
 * MIME type is tried first, and the path is only the fallback.
 */
package com.tencent.mtt.miniqb.basemodule.info;

import android.text.TextUtils;

import java.util.Locale;

@SuppressWarnings("unused")
public class FileTypeUtils {

    /**
     * Holds video file extensions, matched case-insensitively by isVideoExt.
     */
    private static final String[] DOCUMENT_MIME_TYPES =
            new String[]{"mp4", "mkv", "avi", "asf", "f4v", "flv", "mpeg", "mpg", "mov", "m3u8", "rm", "rmvb", "ts", "webm", "wmv", "3gp", "3gpp", "ogv", "vdat", "m4v", "m2v"};

    private static final String[] AUDIO_EXTS =
            new String[] {"mp3", "m4a", "wav", "flac", "amr", "mpga", "aac", "wma", "ogg", "mid", "midi", "ra", "ape"};

    private static final String[] DOCUMENT_EXTS =
            new String[] {"txt", "epub", "pdf", "doc", "docx", "ppt", "pptx", "xlsx", "xls", "chm"};

    private static final String[] TEXT_EXTS =
            new String[] {"ini", "log", "bat", "php", "js", "lrc"};

    /**
     * The wider image suffix list used by isImageByExt, which adds x-icon and the TIFF suffixes;
     * isImageFile uses the basic list below.
     */
    private static final String[] IMAGE_EXTS =
            new String[] {"png", "jpg", "jpeg", "bmp", "gif", "x-icon", "webp", "tiff", "tif"};

    private static final String[] IMAGE_EXTS_BASIC =
            new String[] {"png", "jpg", "jpeg", "bmp", "gif", "webp"};
    /**
     * Exact MIME strings accepted by isImageFile. Other image types such as image/tiff are
     * rejected there but accepted by isImageByExt.
     */
    private static final String[] IMAGE_MIME_TYPES =
            new String[]{"image/png",
                    "image/jpg",
                    "image/jpeg",
                    "image/bmp",
                    "image/gif",
                    "image/webp"};

    /**
     * 判断是否是文档类型
     */
    public static boolean isDocumentMime(String mimeType) {
        // Only text/plain, PDF and the listed legacy and OOXML office document types count,
        // compared ignoring case. Every other type, including other text subtypes, returns false.
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        if (mimeType.equalsIgnoreCase("text/plain")
                || mimeType.equalsIgnoreCase("application/pdf")) {
            return true;
        }

        if (mimeType.equalsIgnoreCase("application/zip")) {
            return false;
        }

        if (mimeType.equalsIgnoreCase("application/msword")
                || mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint")
                || mimeType.equalsIgnoreCase("application/vnd.ms-excel")
                || mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                || mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                || mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            return true;
        }

        return false;
    }

    public static boolean isVideoFile(String filePath,
                                      String mimeType) {
        // An empty path returns false even when the MIME type says video.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        // A MIME type starting with video/ or the HLS playlist type wins. Failing that, the
        // extension of the lowercased path is checked against the video list.
        if (mimeType != null && (mimeType.toLowerCase().startsWith("video/") || mimeType.toLowerCase().startsWith("application/vnd.apple.mpegurl"))) {
            return true;
        } else {
            String ext = DownloadFileUtils.getFileExtension(filePath.toLowerCase());
            if (TextUtils.isEmpty(ext)) {
                return false;
            }
            return isVideoExt(ext);
        }
    }

    public static boolean isPlayableOrDocument(String mime,
                                               String filePath,
                                               String extension) {
        if (!TextUtils.isEmpty(extension) && isDocumentMime(extension)) {
            return true;
        } else {
            return isDocumentOrTextFile(mime, filePath);
        }
    }

    public static boolean isAudioUrl(String url) {
        // isAudioExt treats a null or empty extension as not audio.
        String ext = DownloadFileUtils.getFileExtension(url);
        return isAudioExt(ext);
    }

    public static boolean isImageFile(String filePath,
                                      String mimeType) {
        boolean bRet = false;

        // 优先做mimeType判断 MIME 类型, 只能接受一种以 jpeg/jpg/png/gif/bmp/webp 为扩展名的 image mimeType
        if(!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")){
            for (String imageMime : IMAGE_MIME_TYPES){
                if(imageMime.equalsIgnoreCase(mimeType)){
                    bRet = true;
                    break;
                }
            }
        }

        // The path fallback is a suffix test on the lowercased path, so '/a/b.PNG' matches 'png'.
        if (!bRet && !TextUtils.isEmpty(filePath)) {
            filePath=filePath.toLowerCase();
            for(String imgFlag:IMAGE_EXTS_BASIC){
                if(filePath.endsWith(imgFlag)){
                    return true;
                }
            }

            bRet = false;
        }

        return bRet;
    }

    /**
     * 是否是音频扩展名
     */
    public static boolean isAudioExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            for (String audioExt : AUDIO_EXTS) {
                if (ext.equals(audioExt)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否为文档类型 或 文本类型
     */
    public static boolean isDocumentOrTextFile(String fileName,
                                               String extension) {
        // A non-empty extension decides on its own; otherwise the extension is taken from the file
        // name.
        if (!TextUtils.isEmpty(extension)) {
            return isDocumentExt(extension) || isTextExt(extension);
        } else {
            return isDocumentOrTextUrl(fileName);
        }
    }

    public static boolean isDocumentOrTextUrl(String url) {
        String ext = DownloadFileUtils.getFileExtension(url);
        return isDocumentExt(ext) || isTextExt(ext);
    }

    /**
     * 从扩展名判断是否是一个图片类型
     */
    public static boolean isImageByExt(String filePath, String mimeType) {
        // Any MIME type starting with image/ is accepted, but only when a non-empty path is also
        // given.
        if (!TextUtils.isEmpty(filePath)) {
            if (mimeType != null && mimeType.startsWith("image/")) {
                return true;
            }
            filePath = filePath.toLowerCase(Locale.ENGLISH);
            for (int i = 0; i < IMAGE_EXTS.length; i++) {
                String ext = IMAGE_EXTS[i];
                if (filePath.endsWith(ext)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否是文档类型的文件
     */
    public static boolean isDocumentExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase(Locale.ENGLISH);
            for (String documentExt : DOCUMENT_EXTS) {
                if (ext.equals(documentExt)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是文本类型的文件
     */
    public static boolean isTextExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase(Locale.ENGLISH);
            for (String textExt : TEXT_EXTS) {
                if (ext.equals(textExt)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isArchiveUrl(String url) {
        String ext = DownloadFileUtils.getFileExtension(url);
        return isArchiveExt(ext);
    }

    public static boolean isArchiveExt(String ext) {
        // Null or empty input returns false; otherwise the six archive suffixes are matched
        // ignoring case.
        if (!TextUtils.isEmpty(ext)) {
            if (ext.equalsIgnoreCase("zip")
                    || ext.equalsIgnoreCase("rar")
                    || ext.equalsIgnoreCase("7z")
                    || ext.equalsIgnoreCase("tar")
                    || ext.equalsIgnoreCase("gz")
                    || ext.equalsIgnoreCase("bz2")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Expects a non-null extension; isVideoFile checks for an empty one before calling.
     */
    private static boolean isVideoExt(String ext) {
        for (String mimeType : DOCUMENT_MIME_TYPES) {
            if (ext.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

}
