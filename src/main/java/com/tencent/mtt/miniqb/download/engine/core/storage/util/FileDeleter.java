/*
 * Deletes the icon file that DownloadHelper stores next to a task's download, using the same path
 * rule.
 */
package com.tencent.mtt.miniqb.download.engine.core.storage.util;

import com.tencent.mtt.miniqb.download.business.DownloadHelper;

/**
 * 删除任务时清掉随文件保存的附属文件（图标）；下载的文件本身由任务按“同时删除文件”的选择处理
 */
public class FileDeleter {

    public static boolean delete(String fileName, String folder) {
        if (fileName == null || folder == null) {
            return false;
        }
        // Returns false for null arguments, and File.delete also gives false when no icon file
        // exists.
        return DownloadHelper.getIconFile(fileName, folder).delete();
    }
}
