/*
 * Locates external storage directories and extracts names and extensions from paths. Directory
 * lookups try the app-specific external files directory or the shared external storage root first,
 * then fall back to the fixed paths /mnt/sdcard and /storage/sdcard0, and end with null when
 * nothing usable turns up. getAppFilesDir and ensureDir create missing directories on the way. A
 * media intent callback resets the static availability flags and directory caches to their initial
 * values whenever storage is mounted, unmounted, ejected or removed.
 */
package com.evlabex.tencent.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.evlabex.tencent.common.http.AppInfo;
import com.evlabex.tencent.common.receiver.IntentCallback;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class StorageUtils {
    public static String appName = "QQBrowser";
    private static Pattern urlPattern = null;
    private static Pattern domainPattern = null;
    /**
     * Status codes sit below statusError: retry is -1001 and fatal is -1002, while success is 0.
     */
    public static int statusOk = 0;
    public static int statusError = -1000;
    public static int statusErrorRetry = statusError - 1;
    public static int statusErrorFatal = statusError - 2;
    private static HashMap<String, AppInfo> httpCache = null;
    private static Object lock = new Object();
    private static Context appContext = null;
    public static StorageUtils instance = null;


    /**
     * Returns the app-specific external files directory when appContext is set, otherwise the
     * shared root; the fixed paths are tried only when those calls throw, and each must exist.
     */
    public static File getExternalStorageDir() {
        File sdDir;
        try {
            sdDir = appContext != null ? appContext.getExternalFilesDir(null) : null;
            if (sdDir == null) {
                sdDir = Environment.getExternalStorageDirectory();
            }
        } catch (Exception ex) {
            sdDir = new File("/mnt/sdcard");
            if (sdDir == null || !sdDir.exists()) {
                sdDir = new File("/storage/sdcard0");
                if (sdDir == null || !sdDir.exists()) {
                    sdDir = null;
                }
            }
        }
        return sdDir;
    }

    @SuppressLint("NewApi")
    public static File getWritableStorageDir(Context ctx) {
        boolean isRootDirAvailable = true;
        // From API 23 the shared root is used only with WRITE_EXTERNAL_STORAGE granted; a null
        // context or an older platform skips the check and goes to the shared root.
        if (ctx != null && Build.VERSION.SDK_INT >= 23) {
            ctx = ctx.getApplicationContext();
            isRootDirAvailable = ctx.getApplicationContext()
                    .checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }

        File sdDir;
        // Each shared candidate must be writable, and the fixed paths must also exist; if all
        // three fail the method returns null without trying the app-specific directory.
        if (isRootDirAvailable) {
            try {
                sdDir = Environment.getExternalStorageDirectory();
                if (sdDir != null && sdDir.canWrite()) {
                    return sdDir;
                }
            } catch (Exception ex) {
            }
            sdDir = new File("/mnt/sdcard");
            if (sdDir != null && sdDir.exists() && sdDir.canWrite()) {
                return sdDir;
            } else {
                sdDir = new File("/storage/sdcard0");
                if (sdDir != null && sdDir.exists() && sdDir.canWrite()) {
                    return sdDir;
                }
            }
        } else {
            // Without the permission, the app-specific directory is used, rebuilt by hand as
            // <root>/Android/data/<package>/files if the call throws, then created when missing
            // and returned only if it exists and is writable.
            try {
                sdDir = ctx.getExternalFilesDir(null);
            } catch (Exception ex) {
                try {
                    String sdPath = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data"
                            + File.separator + ctx.getApplicationInfo().packageName + File.separator + "files";

                    sdDir = new File(sdPath);
                } catch (Exception ex2) {
                    return null;
                }
            }

            if (sdDir != null) {
                if (!sdDir.exists()) {
                    sdDir.mkdirs();
                }
                if (sdDir.exists() && sdDir.canWrite()) {
                    return sdDir;
                }
            }
        }
        return null;
    }

    public static File getAppFilesDir(Context context, String subDir) {
        // When the platform returns null, the same layout is built under getExternalStorageDir:
        // subDir "logs" for package p gives "/Android/data/p/files/logs", and null subDir stops at
        // "/files".
        File dirs = context.getExternalFilesDir(subDir);
        if (dirs == null) {
            String extension = subDir == null ? "/Android/data/" + context.getPackageName() + "/files" : "/Android/data/" + context.getPackageName() + "/files/" + subDir;

            dirs = ensureDir(getExternalStorageDir(), extension);
        }

        return dirs;
    }

    public static File ensureDir(File rootDir, String path) {
        // Null or empty arguments give null; otherwise the File is returned whether or not mkdirs
        // succeeds.
        if (rootDir == null || path == null || path.length() == 0) {
            return null;
        }
        File dir = new File(rootDir, path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static Object storageLock = new Object();

    static boolean sdCardAvailable = false;
    static boolean sdCardWritable = false;
    static File externalDirCache = null;
    static File sdCardDirCache = null;
    static File externalFilesDirCache = null;

    static byte storageStateFlag = 0;

    /**
     * 获取文件的扩展名(没有扩展名返回null)
     */
    public static String getFileExtension(String fileName) {
        String extension = null;
        if (!TextUtils.isEmpty(fileName)) {
            int dot = fileName.lastIndexOf('.');
            // The dot must have at least one character after it: "a.tar.gz" gives "gz", "name."
            // gives null, and "dir.v1/file" gives null because the text after the dot holds a
            // separator.
            if (dot > -1 && dot < fileName.length() - 1) {
                extension = fileName.substring(dot + 1);
                if (extension.indexOf(File.separatorChar) > -1) {
                    extension = null;
                }
            }
        }
        return extension;
    }

    /**
     * 获取全路径中的文件名(从全路径中提取最后一部分)
     */
    public static String getFileName(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return null;
        }

        // Everything after the last separator is kept: "/sdcard/a/b.txt" gives "b.txt", and a name
        // with no separator comes back unchanged.
        int index = fullPath.lastIndexOf(File.separator);
        if (index >= 0) {
            fullPath = fullPath.substring(index + 1);
        }
        return fullPath;
    }

    private static IntentCallback mediaStateListener = new IntentCallback() {
        @Override
        public void handleIntent(Intent i) {
            if (i != null) {
                String action = i.getAction();
                // Any of these five media actions, compared ignoring case, clears the availability
                // flags, the three cached directories and the state flag together; other actions
                // are ignored.
                if (Intent.ACTION_MEDIA_UNMOUNTED.equalsIgnoreCase(action) || Intent.ACTION_MEDIA_MOUNTED.equalsIgnoreCase(action) || Intent.ACTION_MEDIA_EJECT.equalsIgnoreCase(action) ||
                        Intent.ACTION_MEDIA_REMOVED.equalsIgnoreCase(action) || Intent.ACTION_MEDIA_BAD_REMOVAL.equalsIgnoreCase(action)) {
                    sdCardAvailable = false;
                    sdCardWritable = false;
                    externalDirCache = null;
                    sdCardDirCache = null;
                    externalFilesDirCache = null;
                    storageStateFlag = 0;
                }
            }
        }
    };
}
