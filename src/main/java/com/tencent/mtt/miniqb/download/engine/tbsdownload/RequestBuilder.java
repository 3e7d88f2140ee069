/*
 * Tracks one app package download in the shared download engine and installs the result only after
 * it passes the package checks. Every query looks the task up again by downloadUrl, so state lives
 * in the engine's task record rather than in this object. startDownload registers for bus events
 * and creates a new task or restarts a failed or paused one. isRunning checks for a complete,
 * correctly signed archive, and openDownload relies on that check. isPaused and getStatus report
 * waiting or running states and percent progress. Stat keys go to the DownloadOptions set through
 * setOptions, so setOptions must be called first or nothing is reported.
 */
package com.tencent.mtt.miniqb.download.engine.tbsdownload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.evlabex.tencent.download.task.event.TaskListener;
import com.evlabex.tencent.task.Task;
import com.tencent.mtt.miniqb.download.engine.core.task.model.base.TaskEventBus;
import com.tencent.mtt.miniqb.download.engine.filetype.FileTypeChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Download back end for an app other than the full browser: fetches the app's package from its
 * direct address with the module's own download engine, and installs it only when the package is
 * signed with the expected certificate. The directory and name arguments of startDownload are the
 * stat keys reported when the download starts and when it completes.
 */
public class RequestBuilder implements DownloadEngine, TaskListener {
    /**
     * Compared with the package name read from the downloaded archive, so it must be set before
     * isRunning or openDownload is called.
     */
    String packageName;
    String appName;
    /**
     * Key for every engine lookup and for matching completion events; a second RequestBuilder with
     * the same address shares the same task.
     */
    String downloadUrl;
    /**
     * Matched case-insensitively against each certificate's toCharsString form.
     */
    String signature;
    DownloadOptions options;
    /**
     * Holds the name argument from the latest startDownload, reported by onTaskCompleted.
     */
    String successKey;
    /**
     * Both lists ignore null and skip an entry already present, using equals.
     */
    final List<DownloadTask> listeners = new ArrayList<DownloadTask>();
    final List<DownloadTaskState> taskListeners = new ArrayList<DownloadTaskState>();

    public RequestBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public RequestBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public RequestBuilder setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public RequestBuilder setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    /**
     * Returns null when the engine has no task for downloadUrl.
     */
    com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask getTask() {
        return com.tencent.mtt.miniqb.download.engine.database.DownloadEngine.getTaskByUrl(downloadUrl);
    }

    /**
     * Returns the engine task id; a call while the task is already waiting, running or complete
     * only registers and reports, and leaves the task untouched.
     */
    @Override
    public int startDownload(Context context, String directory, String name, String url, DownloadTask listener, Bundle args) {
        addListener(listener);
        report(directory);
        successKey = name;
        // Without this registration onTaskCompleted is never called, so the success key would
        // never be reported.
        TaskEventBus.getInstance().register(this);
        com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask task = getTask();
        if (task == null) {
            // Arguments: id -1 (no record yet), file named after appName with ".apk", null folder
            // so the default download directory is used, zero sizes, resume allowed, no flags.
            task = new com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask(context, -1, downloadUrl,
                    appName + ".apk", null, 0L, 0L, true, null, 0, false);
            com.tencent.mtt.miniqb.download.engine.database.DownloadEngine.addTask(task);
        } else if (task.getStatus() == 5 || task.getStatus() == 6) {
            task.setOperation((byte) 0);
        }
        return task.getId();
    }

    /**
     * Downloaded: the package file is complete and signed with the expected certificate.
     */
    @Override
    public boolean isRunning() {
        com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask task = getTask();
        // Only status 3 (complete) can pass; a task that is still running or has failed returns
        // false before any file is read.
        if (task == null || task.getStatus() != 3) {
            return false;
        }
        File file = new File(task.getFolder(), task.getFileName());
        // Reads the archive's manifest and signing certificates without installing it; a missing
        // file gives null and so false.
        PackageInfo info = file.exists() ? com.evlabex.tencent.context.ContextHolder.getContext().getPackageManager()
                .getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES) : null;
        if (info == null || info.signatures == null || !packageName.equals(info.packageName)) {
            return false;
        }
        // One matching certificate is enough, even when the archive carries several.
        for (Signature s : info.signatures) {
            if (s.toCharsString().equalsIgnoreCase(signature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Downloading.
     */
    @Override
    public boolean isPaused() {
        com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask task = getTask();
        // Statuses 0, 1 and 2 are waiting, connecting and receiving data.
        return task != null && task.getStatus() >= 0 && task.getStatus() <= 2;
    }

    /**
     * Progress in percent.
     */
    @Override
    public int getStatus() {
        com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask task = getTask();
        // A size of zero or less means the length is not known yet; returning 0 avoids dividing by
        // zero.
        if (task == null || task.getFileSize() <= 0) {
            return 0;
        }
        // Integer division truncates, e.g. 3,500,000 bytes of 10,000,000 gives 35.
        return (int) (task.getDownloadedSize() * 100 / task.getFileSize());
    }

    @Override
    public boolean openDownload(Context context, String name, String pkgName, Bundle extras) {
        // The same package name and certificate check as isRunning guards the install, so an
        // unverified file is never handed to the installer.
        if (!isRunning()) {
            return false;
        }
        com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask task = getTask();
        return FileTypeChecker.installApk(new File(task.getFolder(), task.getFileName()), context);
    }

    @Override
    public void addListener(DownloadTask listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(DownloadTask listener) {
        listeners.remove(listener);
    }

    @Override
    public void addTaskListener(DownloadTaskState listener) {
        if (listener != null && !taskListeners.contains(listener)) {
            taskListeners.add(listener);
        }
    }

    @Override
    public void removeTaskListener(DownloadTaskState listener) {
        taskListeners.remove(listener);
    }

    @Override
    public void setOptions(DownloadOptions options) {
        this.options = options;
    }

    void report(String key) {
        // Null or empty keys are skipped, so passing an empty directory or name to startDownload
        // turns that stat off.
        if (options != null && key != null && key.length() > 0) {
            options.onStat(key);
        }
    }

    @Override
    public void onTaskCompleted(Task task) {
        // The bus delivers completions for every engine task, so only a download task with this
        // exact address counts.
        if (task instanceof com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask
                && downloadUrl.equals(((com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask) task).getUrl())) {
            report(successKey);
        }
    }

    /**
     * Creation, start, progress, failure and extra events carry nothing reported here.
     */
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
    public void onTaskFailed(Task task) {
    }

    @Override
    public void onTaskExtEvent(Task task) {
    }
}
