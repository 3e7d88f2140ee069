/*
 * Maps lower-case file extensions to a file category enum, each category with a byte typeCode. The
 * table is filled once in the static initializer and only read afterwards.
 */
package com.tencent.mtt.miniqb.download.engine.filetype;

import java.util.HashMap;

/**
 * 扩展名（小写）到文件类别的对照表；typeCode 1 为安装包
 */
public class FileExtTable {
    /**
     * Keys are the lower-case names listed below; lookup is exact, so "MP4" gives unknown.
     */
    static final HashMap<String, FileExt> table = new HashMap<String, FileExt>();

    static {
        put(FileExt.FILE_EXT_APK, "apk");
        put(FileExt.FILE_EXT_VIDEO, "mp4", "3gp", "avi", "flv", "mkv", "mov", "rmvb", "wmv", "m3u8", "ts", "webm");
        put(FileExt.FILE_EXT_AUDIO, "mp3", "wav", "aac", "amr", "flac", "ogg", "m4a", "wma");
        put(FileExt.FILE_EXT_IMAGE, "png", "jpg", "jpeg", "gif", "bmp", "webp");
        put(FileExt.FILE_EXT_DOCUMENT, "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub", "chm", "html", "htm");
        put(FileExt.FILE_EXT_ARCHIVE, "zip", "rar", "7z", "tar", "gz");
    }

    static void put(FileExt type, String... extensions) {
        for (String ext : extensions) {
            // A later entry for the same extension would replace the earlier one; the lists below
            // share none.
            table.put(ext, type);
        }
    }

    public static FileExt fromExtension(String extension) {
        // Unlisted extensions and null give FILE_EXT_UNKNOWN.
        FileExt type = table.get(extension);
        return type == null ? FileExt.FILE_EXT_UNKNOWN : type;
    }

    public enum FileExt {
        FILE_EXT_UNKNOWN(0), FILE_EXT_APK(1), FILE_EXT_VIDEO(2), FILE_EXT_AUDIO(3), FILE_EXT_IMAGE(4),
        FILE_EXT_DOCUMENT(5), FILE_EXT_ARCHIVE(6);

        /**
         * Codes run from 0 for unknown to 6 for archives, in declaration order.
         */
        public final byte typeCode;

        FileExt(int typeCode) {
            this.typeCode = (byte) typeCode;
        }
    }
}
