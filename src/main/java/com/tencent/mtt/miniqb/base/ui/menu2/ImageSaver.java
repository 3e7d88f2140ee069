/*
 * Saves the image under a long-press hit-test result into a fixed subfolder of the download
 * directory. saveImage normalizes the image URL first, then checks for an SD card. It then tries
 * the bitmap carried by the hit result, and only if there is none it goes by URL: a background
 * download via saveImageToFile when the URL is cached, else a copy of the web view's cache stream,
 * else a DownloadManager task with this object as listener. Every successful path ends in a
 * media-scan broadcast, a toast that can open the file, and a stat event. imageUrl and savedFile
 * are shared between these steps and the task callbacks.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.evlabex.tencent.common.thread.ThreadHelper;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.evlabex.tencent.download.task.event.TaskListener;
import com.evlabex.tencent.task.Task;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.DownloadTask;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Registered as a DownloadManager listener only by the download fallback in saveImageFromUrl; of
 * the callbacks, only completion and failure do anything.
 */
public class ImageSaver implements TaskListener {
    private IX5WebViewBase.HitTestResult hitResult;
    /**
     * Bound to the main looper so that results from download callbacks can be posted back to the
     * UI thread.
     */
    private Handler mainHandler;
    /**
     * Normalized URL set by parseImageUrl; saveBitmap and saveImageFromUrl read it, so
     * parseImageUrl must run first.
     */
    private String imageUrl;
    /**
     * Target file created by saveImageFromUrl; the fallback download task is given its name and
     * folder, and onTaskCompleted reports this field rather than anything from the task.
     */
    private File savedFile;
    private Context context;
    private MiniQbWebView webView;

    public ImageSaver(Context ctx, IX5WebViewBase.HitTestResult hitResult, MiniQbWebView webView) {
        this.hitResult = hitResult;
        context = ctx;
        this.webView = webView;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the two image hit-data kinds carry a picture URL; a null result or any other data type
     * gives null.
     */
    private String getImageUrl(IX5WebViewBase.HitTestResult hitResult) {
        String url = null;
        if (hitResult != null) {
            Object data = hitResult.getData();
            if (data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                IX5WebViewBase.HitTestResult.ImageAnchorData imageAnchor = (IX5WebViewBase.HitTestResult.ImageAnchorData) data;
                url = imageAnchor.mPicUrl;
            } else if (data instanceof IX5WebViewBase.HitTestResult.ImageData) {
                IX5WebViewBase.HitTestResult.ImageData imageAnchor = (IX5WebViewBase.HitTestResult.ImageData) data;
                url = imageAnchor.mPicUrl;
            }
        }
        return url;
    }

    /**
     * Broadcasts a media scan so the gallery picks up the new file, then shows the open-file toast
     * and counts the save; a null file does nothing.
     */
    private void onImageSaved(File file) {
        if (file == null)
            return;

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        context.getApplicationContext().sendBroadcast(intent);
        showSavedToast(file);

        StatReporter.getInstance().reportEvent("AWTQB86");
    }

    /**
     * Static and fire-and-forget: the caller gets no result, only the optional toast. An empty
     * directory or URL fails at once without starting work.
     */
    public static void saveImageToFile(final String dirPath, final String url, final boolean isShowToast) {

        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(url)) {
            if (isShowToast) {
                ToastHelper.createToast("图片保存失败", 0);
            }
            return;
        }

        // The network download runs on the shared executor, so the toast is shown from that thread
        // once it ends.
        ThreadHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                // The name comes from the URL and is then passed through buildFileName together
                // with the directory before the download writes to it.
                String fileName = DownloadFileUtils.getFileNameFromUrl(url);
                fileName = DownloadFileUtils.buildFileName(dirPath, fileName);
                File f = new File(dirPath, fileName);
                result = DownloadFileUtils.downloadTo(url, f.getPath());
                if (isShowToast) {
                    if (result) {
                        ToastHelper.createToast("图片保存在" + dirPath, 0);
                    } else {
                        ToastHelper.createToast("图片保存失败", 0);
                    }
                }
            }
        });
    }

    /**
     * 判断流是否以"SHARPP"开头，判断后关闭流。
     * stream为null时返回false。
     *
     * @param stream inputStream of Image
     * @return true, if the stream starts with "SHARPP"
     */
    public static boolean isSpecialImage(InputStream stream) {

        boolean result = false;

        if (stream == null) {
            return false;
        }
        // A single read fills at most these ten bytes; slots it leaves unfilled stay zero, so a
        // stream shorter than six bytes cannot match.
        byte bt[] = new byte[10];
        try {
            stream.read(bt);
            if (bt[0] == 'S' && bt[1] == 'H' && bt[2] == 'A' && bt[3] == 'R' && bt[4] == 'P' && bt[5] == 'P') {
                result = true;
            }
            return result;
        } catch (IOException e) {
            result = false;
        } finally {
            try {
                // The stream is always closed here, so a caller that still needs the data must
                // open a new stream.
                stream.close();
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Mirrors getImageUrl but takes the decoded bitmap; it is null when the hit data is of another
     * kind.
     */
    private Bitmap getBitmap(IX5WebViewBase.HitTestResult hitResult) {
        Bitmap bmp = null;
        if (hitResult != null) {
            Object data = hitResult.getData();
            if (data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                IX5WebViewBase.HitTestResult.ImageAnchorData imageAnchor = (IX5WebViewBase.HitTestResult.ImageAnchorData) data;
                bmp = imageAnchor.mBmp;
            } else if (data instanceof IX5WebViewBase.HitTestResult.ImageData) {
                IX5WebViewBase.HitTestResult.ImageData imageAnchor = (IX5WebViewBase.HitTestResult.ImageData) data;
                bmp = imageAnchor.mBmp;
            }
        }
        return bmp;
    }

    private void showSavedToast(final File file) {
        ToastHelper.showActionToast("已保存至手机，", "点击查看", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setAction(Intent.ACTION_VIEW);
                MiniQbLauncher.setFileIntentData(context, intent, file, "image/*");
                // Any failure to launch a viewer is ignored, so the tap then does nothing.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    // empty
                }
            }
        });
    }

    /**
     * Returns false only when the hit result has no usable bitmap (null or recycled); a failed
     * write still returns true because the user has already seen a toast, so saveImage does not
     * retry by URL.
     */
    private boolean saveBitmap() {
        boolean handled = true;
        Bitmap bmp = getBitmap(hitResult);
        if (bmp == null || bmp.isRecycled()) {
            handled = false;
        } else {

            if (!DownloadFileUtils.isSdCardAvailable()) {
                ToastHelper.createToast("请插入SD卡", 0);
            } else {
                String mPicCollectionPath = DownloadFileUtils.getOrCreateDir(DownloadFileUtils.getDownloadDir(), "图片收藏").getAbsolutePath();
                if (!TextUtils.isEmpty(mPicCollectionPath)) {
                    // The file name is derived from imageUrl, so the bitmap path also depends on
                    // parseImageUrl having run.
                    File f = DownloadFileUtils.createFile(mPicCollectionPath, imageUrl, false);
                    int result = DownloadFileUtils.saveBitmapToFile(f, bmp);
                    // Each known result code maps to one toast; any other code shows nothing.
                    if (result == DownloadFileUtils.SAVE_OK) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
                        context.getApplicationContext().sendBroadcast(intent);
                        showSavedToast(f);
                        StatReporter.getInstance().reportEvent("AWTQB86");
                    } else if (result == DownloadFileUtils.SAVE_NO_SD_CARD) {
                        ToastHelper.createToast("请插入SD卡", 0);
                    } else if (result == DownloadFileUtils.SAVE_FAILED) {
                        ToastHelper.createToast("图片保存失败", 0);
                    }
                } else {
                    ToastHelper.createToast("图片保存失败", 0);
                }
            }
        }
        return handled;
    }

    /**
     * @return if can handle the task
     */
    private boolean saveImageFromUrl() {
        // Returns false only when the folder path is empty or the target file cannot be created,
        // which makes saveImage show the generic failure toast.
        boolean handled = true;
        String mPicCollectionPath = DownloadFileUtils.getOrCreateDir(DownloadFileUtils.getDownloadDir(), "图片收藏").getAbsolutePath();

        if (TextUtils.isEmpty(mPicCollectionPath)) {
            handled = false;
        } else {
            // For a cached URL the save is queued in the background, and the stat event is counted
            // when it is queued, not when it finishes.
            if (DownloadFileUtils.isCached(imageUrl)) {
                saveImageToFile(mPicCollectionPath, imageUrl, true);

                StatReporter.getInstance().reportEvent("AWTQB86");
            } else {
                savedFile = DownloadFileUtils.createFile(mPicCollectionPath, imageUrl, false);
                if (savedFile == null) {
                    handled = false;
                } else {
                    // If webView is null this stays -1 and the branches below decide what happens.
                    int result = -1;
                    // try save by use inputStream for first time
                    if (webView != null) {
                        InputStream inputStream = webView.getCacheFile(imageUrl, false);
                        // isSpecialImage closes the stream it checks, which is why the copy opens
                        // a second cache stream instead of reusing this one.
                        if (inputStream != null && !isSpecialImage(inputStream)) {
                            result = DownloadFileUtils.saveStreamToFile(savedFile, webView.getCacheFile(imageUrl, false));
                        } else {
                            // 空流或SHARPP格式不保存
                            result = DownloadFileUtils.SAVE_FAILED;
                        }
                    }
                    if (result == DownloadFileUtils.SAVE_OK) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                onImageSaved(savedFile);
                            }
                        });

                        StatReporter.getInstance().reportEvent("AWTQB86");

                    } else if (result == DownloadFileUtils.SAVE_NO_SD_CARD) {
                        ToastHelper.createToast("请插入SD卡", 0);
                    } else if (result == DownloadFileUtils.SAVE_FAILED && UrlUtils.isNetworkUrl(imageUrl)) {
                        if (!TextUtils.isEmpty(mPicCollectionPath)) {
                            DownloadTask dtask = new DownloadTask();
                            dtask.url = imageUrl;
                            dtask.fileName = savedFile.getName();
                            dtask.folderPath = mPicCollectionPath;
                            dtask.flags |= 0x20;
                            dtask.showProgress = false;
                            DownloadManager manager = DownloadManager.getInstance();
                            // The listener is keyed by URL and registered before any task starts,
                            // so completion of a resumed or new task reaches this object.
                            manager.addTaskListener(imageUrl, this);
                            // If this URL was downloaded before and the file still exists, that
                            // file is reported as saved instead. If the file is gone, the old task
                            // is resumed and then removed along with its file, and a new download
                            // starts.
                            com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask oldTask = manager.getFinishedTask(imageUrl);
                            if (oldTask != null) {
                                String fullPath = oldTask.getFolder();
                                if (fullPath != null && !fullPath.endsWith(File.separator))
                                    fullPath = fullPath + File.separator;
                                fullPath += oldTask.getFileName();
                                if (TextUtils.isEmpty(fullPath)) {
                                    manager.startDownload(dtask);
                                } else {
                                    File f = new File(fullPath);
                                    if (f.exists()) {
                                        onImageSaved(f);
                                    } else {
                                        oldTask = manager.resumeTask(oldTask.getTaskId());
                                        manager.removeTask(oldTask.getTaskId(), true);
                                        manager.startDownload(dtask);
                                    }
                                }
                            } else {
                                manager.startDownload(dtask);
                            }
                        }
                    } else {
                        ToastHelper.createToast("图片保存失败", 0);
                    }
                }
            }
        }
        return handled;
    }

    /**
     * @return if the image url is valid
     */
    private boolean parseImageUrl() {
        // valid turns false for a null URL or when normalization throws; imageUrl is assigned
        // before either check can stop the caller.
        boolean valid = true;
        String url = getImageUrl(hitResult);
        if (url == null) {
            valid = false;
        }
        try {
            imageUrl = UrlUtils.normalizeUrl(url);
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Entry point from the menu: nothing happens for an unparseable URL, and the URL path is tried
     * only when saveBitmap reports no usable bitmap.
     */
    public void saveImage() {

        if (parseImageUrl()) {
            if (!DownloadFileUtils.isSdCardAvailable()) {
                ToastHelper.createToast("请插入SD卡", 0);
            } else if (!saveBitmap() && !saveImageFromUrl()) {
                ToastHelper.createToast("图片保存失败", 0);
            }
        }
    }

    @Override
    public void onTaskCreated(Task task) {
    }

    @Override
    public void onTaskStarted(Task task) {

    }

    @Override
    public void onTaskProgress(Task task) {

    }

    @Override
    public void onTaskCompleted(Task task) {

        // Completion is posted to the main looper so that the broadcast and the toast happen on
        // the UI thread; the reported file is savedFile, whose name and folder the task was given.
        mainHandler.post(new Runnable() {
            public void run() {
                onImageSaved(savedFile);
            }
        });
    }

    @Override
    public void onTaskFailed(Task task) {
        // Failure of the fallback download only shows a toast; the target file already created by
        // saveImageFromUrl is left in place.
        ToastHelper.createToast("图片保存失败", 0);
    }

    @Override
    public void onTaskExtEvent(Task task) {

    }

}
