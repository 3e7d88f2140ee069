/*
 * Fetches a download's icon from its URL on a background thread and stores it as a PNG under the
 * .icon subfolder of the download folder. getIconFile builds the one path that saveIcon writes and
 * FileDeleter removes, so the icon of a task is found from its file name and folder alone.
 */
package com.tencent.mtt.miniqb.download.business;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载任务的图标：取回后存在下载目录的 .icon 子目录里，以文件名命名
 */
public class DownloadHelper {

    /**
     * For fileName "a.apk" in folder "/sdcard/Download" the result is
     * /sdcard/Download/.icon/a.apk.png; nothing is created on disk here.
     */
    public static File getIconFile(String fileName, String folder) {
        return new File(new File(folder, ".icon"), fileName + ".png");
    }

    public static void fetchIcon(final String iconUrl, final String fileName, final String folder) {
        // With any argument null or empty, no thread is started and no icon is written.
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(folder)) {
            return;
        }
        // The call returns before the icon is fetched; any exception ends the thread and leaves no
        // file.
        new Thread("download_icon") {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new URL(iconUrl).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream yields null for data it cannot decode, and then nothing is
                    // saved.
                    if (bitmap != null) {
                        saveIcon(bitmap, fileName, folder);
                    }
                } catch (Exception e) {
                } finally {
                    // Closes the stream on every path, whether decoding succeeded or threw.
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    public static void saveIcon(Bitmap bitmap, String fileName, String folder) {
        DownloadFileUtils.saveBitmapToFile(getIconFile(fileName, folder), bitmap);
    }
}
