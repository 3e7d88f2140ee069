/*
 * Coordinates download tasks for business callers and reacts to system events around them.
 * Requests enter through startDownload, which builds an engine task, drops or reuses a task with
 * the same URL, and hands new tasks to the engine. Pause, resume, stop and remove calls only set
 * an operation code on the engine task. The singleton registers itself with TaskEventBus and as a
 * broadcast receiver, pausing tasks when the network turns mobile or goes away and restarting
 * network-paused ones on Wi-Fi. Engine events are forwarded, some only in certain states, to the
 * nested Dispatcher's ListenerRegistry, which fans them out by task URL or to default listeners.
 * createUpdateDialog builds the install dialog that drives a SilentInstaller.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.http.HttpRequest;
import com.evlabex.tencent.common.http.HttpClient;
import com.evlabex.tencent.common.http.HttpFactory;
import com.evlabex.tencent.common.utils.DigestUtils;
import com.evlabex.tencent.common.utils.Md5Utils;
import com.tencent.mtt.miniqb.basemodule.info.PackageUtils;
import com.evlabex.tencent.task.Task;
import com.evlabex.tencent.download.task.event.TaskListener;
import com.tencent.mtt.miniqb.logging.Logger;
import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.MTT.ApkInfoReportReq;
import com.tencent.mtt.miniqb.basemodule.MTT.DistReqHeader;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.UpdateDialog;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessInfo;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask;
import com.tencent.mtt.miniqb.download.business.qbbridge.DownloadFinishCallback;
import com.tencent.mtt.miniqb.download.business.qbbridge.SilentInstaller;
import com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil;
import com.tencent.mtt.miniqb.download.engine.core.storage.util.FileDeleter;
import com.tencent.mtt.miniqb.download.engine.filetype.FileTypeChecker;
import com.tencent.mtt.miniqb.download.engine.core.storage.util.TaskDbMapper;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.core.task.model.base.TaskEventBus;
import com.tencent.mtt.miniqb.download.engine.database.DownloadDatabase;
import com.tencent.mtt.miniqb.download.engine.database.DownloadEngine;
import com.tencent.mtt.miniqb.download.engine.database.EngineInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that is both the broadcast receiver and the engine TaskListener. Its constructor
 * registers both, so the first getInstance call has side effects on the application context and
 * starts the download engine.
 */
public class DownloadManager extends BroadcastReceiver implements TaskListener
{

    /**
     * Created lazily by getInstance. isInstanceCreated reads it without triggering the
     * constructor's registrations.
     */
    static   DownloadManager instance = null;
    /**
     * Return values of pauseAllTasks. STATE_PAUSED means no eligible task was found.
     * STATE_DOWNLOADING means at least one eligible task lacked pause support. STATE_PARTIAL means
     * eligible tasks were found and all of them support pausing.
     */
    static int STATE_DOWNLOADING = 1;
    static int STATE_PAUSED = 2;
    static int STATE_PARTIAL = 3;
    /**
     * Serialises the threads started by onReceive, so two connectivity broadcasts never run
     * pauseAllTasks or restartEligibleTasks at the same time.
     */
    private final Object receiverLock = new Object();
    /**
     * Held for the whole of reportDownloadStat, so reports from the completion thread and the
     * failure probe thread are built and sent one at a time.
     */
    private final Object mapLock = new Object();
    /** 回调页面 */
    private DownloadPage callback;
    int statusUnknown = -1;
    int statusFailed = -2;
    int statusCancelled = -3;
    int statusInvalid = -4;
    int statusDefault = 1;
    private BusinessTask downloadListener = null;
    /**
     * Set by createUpdateDialog from its argument and read later by handleSilentInstall when a
     * button click or auto-advance runs. The callback handed to the installer is therefore the one
     * from the most recently built dialog, not necessarily the dialog that was clicked.
     */
    private BusinessInfo installCallback = null;

    /**
     * Private so only getInstance builds it. registerReceivers hooks up the event bus and
     * broadcasts and then initialises the engine.
     */
    private DownloadManager()
    {
        registerReceivers();
    }

    /**
     * Synchronized on the class, so concurrent first calls still create one instance and register
     * the receivers only once.
     */
    public synchronized static DownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Returns the engine's task list with every task removed whose isBackground flag differs from
     * needHeader: true keeps background tasks, false keeps foreground ones. A null list from the
     * engine is returned as null. Removal goes through the iterator of the list the engine
     * returned.
     */
    public static List<DownloadTask> filterTasks(final boolean needHeader)
    {
        final List<DownloadTask> tasks = DownloadEngine.getAllTasks();
        if (tasks != null)
        {
            for (Iterator<DownloadTask> i = tasks.iterator(); i.hasNext();)
            {
                DownloadTask task = i.next();
                if (task.isBackground() != needHeader)
                    i.remove();
            }
        }

        return tasks;
    }

    /**
     * Runs on a button click or on posted auto-advance and picks one of three paths from the
     * installer's state. If isQbInstalled is true, it dismisses the dialog and launches through
     * MiniQbLauncher. If the package is ready, it dismisses the dialog and installs from path.
     * Otherwise it starts a download and leaves the dialog open. A NullPointerException from
     * install or download is logged and swallowed, so the click handler does not crash.
     */
    private void handleSilentInstall(String path , String pkgName , String statAction , Bundle extras , final DownloadFinishCallback callback , final UpdateDialog updateDialog , final SilentInstaller installer)
    {
        if (!TextUtils.isEmpty(statAction))
        {
            // statAction is optional; a null or empty value skips the report.
            StatReporter.getInstance().reportEvent(statAction);
        }

        if (installer.isQbInstalled())
        {
            updateDialog.dismiss();
            MiniQbLauncher.getInstance().openInQb(MiniQbLauncher.appContext);
        } else if (installer.isPackageReady())
        {
            updateDialog.dismiss();
            if (null != extras) {
                // Bundle.getString returns null for a missing key, and string concatenation then
                // appends the text "null" to the event name.
                String functionId = extras.getString("param_key_functionid");
                StatReporter.getInstance().reportEvent("AWTQB119_" + functionId);
            }

            try
            {
                Logger.log('m' , 2000, "slient package exist and call install", new Object[0]);
                // installCallback is the field last set by createUpdateDialog, not a parameter of
                // this method.
                installer.setInstallCallback(installCallback);

                if (null != callback) {
                    installer.install(MiniQbLauncher.appContext, path, pkgName, extras);
                }
                else {
                    installer.install(MiniQbLauncher.appContext, path, pkgName, extras);
                }
            }catch (NullPointerException e) {

                if (null != e.getStackTrace()) {
                    Logger.logError(e.getStackTrace().toString());
                }
            }

        } else
        {
            if (null != extras) {
                String functionId = extras.getString("param_key_functionid");
                StatReporter.getInstance().reportEvent("AWTQB120_" + functionId);
            }
            try {
                Logger.log( 'm' , 2000, "slient package does not exist and call download", new Object[0]);
                BusinessTask update = null;
                // Without extras no listener is passed to download, so no download-start or
                // download-success stat events are reported.
                if (null != extras) {
                    update = createDownloadListener(extras.getString("stat_downloadStart") , extras.getString("stat_downloadSuccess"));
                }
                installer.download(MiniQbLauncher.appContext, path, pkgName, "", update , installCallback, extras);
            }catch (NullPointerException e) {

                if (null != e.getStackTrace()) {
                    Logger.logError(e.getStackTrace().toString());
                }
            }
        }
    }

    /**
     * Lets callers test for the singleton without creating it, and so without registering
     * receivers or initialising the engine.
     */
    public synchronized static boolean isInstanceCreated()
    {
        return instance != null;
    }

    /**
     * 显示下载相关对话框 提供安装apk入口 用户自己选择安装
     */
    public UpdateDialog showUpdateDialog(Context context, String title, String message, String button_message, Drawable logo, boolean showWarning, boolean cancelable, String path, String pkgName, String statAction, Bundle extras , DownloadFinishCallback callback , BusinessInfo installCallback , boolean bAutoNext , SilentInstaller installer) {
        // Delegates with a null tag. A null installer is replaced by a new SilentInstaller here,
        // so the null check in showUpdateDialogWithTag never fires on this path.
        return showUpdateDialogWithTag(context, title, message, button_message, logo, showWarning, cancelable, path, pkgName, statAction, extras, callback, installCallback, bAutoNext, null, installer == null ? new SilentInstaller() : installer);
    }

    /**
     * 显示下载相关对话框 提供安装apk入口 用户自己选择安装
     */
    public UpdateDialog showUpdateDialogWithTag(Context context, String title, String message, String button_message, Drawable logo, boolean showWarning, boolean cancelable , final String path , final String pkgName, String statAction, Bundle extras , final DownloadFinishCallback callback , final BusinessInfo installCallback, final boolean bAutoNext , final String tag , SilentInstaller installer)
    {
        // createUpdateDialog calls isUpgrading and isPackageReady on the installer without
        // checking, so a non-null installer must reach it.
        if (null == installer) {
            installer = new SilentInstaller();
        }
        return createUpdateDialog(context, title, message, button_message, logo,
                showWarning, cancelable, path, pkgName, statAction, extras,
                callback, installCallback, bAutoNext, tag, installer);
    }

    /**
     * Builds a BusinessTask that only reports two stat events: downloadStart from onDownloadStart
     * and downloadSuccess from onDownloadSucess. Each is skipped when null or empty. The pause,
     * resume, failure and progress callbacks do nothing.
     */
    BusinessTask createDownloadListener(final String downloadStart , final String downloadSuccess) {
        return new BusinessTask() {
            @Override
            public void onDownloadStart(boolean isDownloadAgain) {
                if (!TextUtils.isEmpty(downloadStart))
                {
                    StatReporter.getInstance().reportEvent(downloadStart);
                }
            }

            @Override
            public void onDownloadPause(boolean benCancel, int errorCode) {
            }

            @Override
            public void onDownloadResume(boolean isDownloadAgain, int fromFlow) {
            }

            @Override
            public void onDownloadSucess(boolean isDownloadAgain, String saveFile, Bundle extras) {
                if (!TextUtils.isEmpty(downloadSuccess))
                {
                    StatReporter.getInstance().reportEvent(downloadSuccess);
                }
            }

            @Override
            public void onDownloadFailed(boolean isDownloadAgain, Bundle extras) {
            }

            @Override
            public void onDownloadProgress(boolean isNetFlow, int progress) {
            }
        };
    }

    /**
     * Entry point for business downloads. It needs a non-null request with a non-empty url or
     * resolvedUrl; otherwise it shows an empty-address toast and returns null. The page refresh
     * and the request's onTaskAdded callback receive whatever task prepareTask returned, which may
     * be an existing task for the same URL rather than a new one.
     */
    public DownloadTask startDownload(com.tencent.mtt.miniqb.download.business.DownloadTask downloadTask)
    {
        DownloadTask task = null;
        if ((downloadTask != null) && (!TextUtils.isEmpty(downloadTask.url) || !TextUtils.isEmpty(downloadTask.resolvedUrl)))
        {
            task = prepareTask(downloadTask);
            // The icon URL is set again on the returned task because resolveTask may hand back an
            // existing task instead of the freshly built one. fetchIcon is keyed by that task's
            // file name and folder.
            if ((task != null) && !TextUtils.isEmpty(downloadTask.iconUrl)) {

                task.setIconUrl(downloadTask.iconUrl);
                DownloadHelper.fetchIcon(task.getIconUrl(), task.getFileName(), task.getFolder());
            }
            if (this.callback != null) {
                this.callback.requestRefresh();
            }
            if (downloadTask.taskCallback != null) {
                downloadTask.taskCallback.onTaskAdded(task);
            }
        }
        else {
            // Duration argument 0 is used for this toast; the mobile-data toasts elsewhere pass 1.
            ToastHelper.createToast("下载地址为空" , 0);
        }
        return task;
    }

    /**
     * 确保多次点击,只产生一个下载任务
     */
    DownloadTask findExistingTask(DownloadTask task)
    {
        DownloadTask existingTask = null;
        String taskUrl;
        // A task flagged isForceNewTask, or one with an empty URL, skips the lookup and gets null,
        // so a new task is created. Otherwise the engine's task with the same URL is returned for
        // reuse.
        if (!task.isForceNewTask() && !TextUtils.isEmpty(taskUrl = task.getUrl()))
        {
            existingTask = DownloadEngine.getTaskByUrl(taskUrl);
        }
        return existingTask;
    }

    /**
     * 下载任务分析
     */
    public DownloadTask resolveTask(DownloadTask task , boolean isAutoTask)
    {
        DownloadTask existingTask = null;
        // Only tasks the engine has not assigned an id to (id -1) are resolved. A null task, or
        // one that already has an id, returns null.
        if ((task == null) || (task.getTaskId() != -1))
        {
            return null;
        }

        existingTask = findExistingTask(task);
        // A same-URL match is only used if it has both a folder and a file name; otherwise the new
        // task is added as if there were no match. For example, an existing task with an empty
        // folder still leads to addTask(task), and the new task is returned.
        if ((existingTask == null) || TextUtils.isEmpty(existingTask.getFolder()) || TextUtils.isEmpty(existingTask.getFileName())) {

            //只有不是自动任务时 新建时间戳
            if (!isAutoTask) {
                task.setCreateTime(System.currentTimeMillis() , false);
            }
            DownloadEngine.addTask(task);
            return task;
        }
        else if (existingTask.getStatus() == 3)
        {
            // Status 3 is the value getFinishedTask accepts. Such a task is resumed only when its
            // file is missing on disk; if the file is still there, the task is returned untouched.
            File file = new File(existingTask.getFolder(), existingTask.getFileName());
            //本地文件已经不存在，需要重新下载
            if (!file.exists())
            {
                resumeTask(existingTask.getTaskId());
            }
        } else {
            // Any other status goes to stopTask, which sets operation 0 only for status 4, 5 or 6.
            // The existing task is returned, and the newly built task is not added to the engine.
            stopTask(existingTask.getTaskId());
        }
        return existingTask;
    }

    /**
     * Returns the engine task for the URL only when its status is 3. A missing task, or any other
     * status, gives null.
     */
    public DownloadTask getFinishedTask(String taskUrl)
    {
        DownloadTask task = DownloadEngine.getTaskByUrl(taskUrl);
        boolean finished = true;
        if (task == null || task.getStatus() != 3)
        {
            finished = false;
        }
        if (!finished)
        {
            task = null;
        }
        return task;
    }

    /**
     * Clears the paused-by-network flag. For tasks in status 4, 5 or 6 it also sets operation 0
     * and warns about mobile data for foreground tasks. An id of -1 or an unknown id does nothing.
     * resolveTask and restartEligibleTasks both call this.
     */
    public void stopTask(int taskId)
    {
        DownloadTask task = null;

        if (taskId == -1) {
            return;
        }
        task = DownloadEngine.getTaskById(taskId);
        if (task != null) {
            // The flag is cleared before the status test, so a network-paused task in another
            // status loses the mark that restartEligibleTasks looks for.
            task.setPausedByNetwork(false , false);

            if ((task.getStatus() == 6 || task.getStatus() == 5) || task.getStatus() == 4)
            {
                task.setOperation((byte) 0);

                if (!task.isBackground() && Apn.isMobileNow()) {
                    ToastHelper.createToast("正在使用移动数据网络流量进行下载" , 1);
                }
            }
        }
    }

    /**
     * Sets operation 9 when deleteFile is true and 8 otherwise. In both cases it then passes the
     * task's file name and folder to FileDeleter.delete. An unknown id does nothing. prepareTask
     * calls this with true to drop a same-URL task before resolving the new one.
     */
    public void removeTask(int taskId , boolean deleteFile)
    {
        DownloadTask task = DownloadEngine.getTaskById(taskId);

        if (task != null) {

            if (deleteFile)
            {
                task.setOperation((byte) 9);
            }
            else
            {
                task.setOperation((byte) 8);
            }

            if (task != null)
            {
                String path = task.getFolder();
                FileDeleter.delete(task.getFileName(), path);
            }
        }
    }

    /**
     * A listener stored under the default key receives an event only when the task's URL has no
     * listener list of its own.
     */
    public void addGlobalListener(TaskListener listener)
    {
        Dispatcher.getInstance().addDefaultListener(listener);
    }

    /**
     * The page that startDownload and the connectivity thread ask to refresh. Null turns those
     * refreshes off. It is read from background threads without a lock.
     */
    public void setCallback(DownloadPage callback)
    {
        this.callback = callback;
    }

    /**
     * 上报下载相关信息
     */
    void reportDownloadStat(DownloadTask task, int retry, boolean removeFile , boolean hasSceneFile , boolean bPause)
    {
        //在轻量级下载不上报
        if (task.isLightweight()) {
            return;
        }
        // Holding mapLock keeps the completion-thread and probe-thread reports from being built at
        // the same time.
        synchronized (mapLock) {
            HashMap<String, String> reportMap = null;
            reportMap = new HashMap<>();
            // download_final_flag is "0" for status 5, "1" for status 3 and "2" for anything else.
            if (task.getStatus() == 5) {
                reportMap.put("download_final_flag", "0");
            } else if (task.getStatus() == 3) {
                reportMap.put("download_final_flag", "1");
            } else {
                reportMap.put("download_final_flag", "2");
            }
            reportMap.put("download_url", task.getUrl());
            reportMap.put("apn_type", Integer.toString(Apn.getCurrentApnType()));
            if (task.isApkFile())
            {
                // For APK tasks the package name is read from the downloaded archive. If the
                // archive cannot be parsed, it falls back to the package name stored on the task.
                PackageInfo archiveInfo = MiniQbLauncher.appContext.getPackageManager().getPackageArchiveInfo(task.getFolder() + File.separator + task.getFileName(), PackageManager.GET_ACTIVITIES);
                if (archiveInfo != null) {
                    reportMap.put("package_name", archiveInfo.packageName);
                }
                else {
                    reportMap.put("package_name", task.getPackageName());
                }
            }
            else
            {
                reportMap.put("package_name", task.getPackageName());
            }
            // real_use_url falls back to the original URL when no real URL was recorded.
            reportMap.put("real_use_url", TextUtils.isEmpty(task.getRealUrl()) ? task.getUrl() : task.getRealUrl());
            reportMap.put("channel_type", task.getChannelType() + "");
            reportMap.put("file_name", task.getFileName());
            reportMap.put("refer" , task.getReferer());
            // The extension comes from the file name alone, not from the file content.
            reportMap.put("ext", DownloadFileUtils.getExtension(task.getFileName()));

            if (task.isApkFile())
            {
                PackageInfo archiveInfo = MiniQbLauncher.appContext.getPackageManager().getPackageArchiveInfo(task.getFolder() + File.separator + task.getFileName(), PackageManager.GET_ACTIVITIES);
                if (archiveInfo != null) {
                    reportMap.put("package_name", archiveInfo.packageName);
                }
                else {
                    reportMap.put("package name", "");
                }
            }

            for (String key : reportMap.keySet()) {
            }
            // All collected keys go out as a single common-data event under a fixed event name.
            StatReporter.getInstance().reportCommonData("MTT_UPLOAD_DOWNLOAD_MINIQB" , reportMap);
        }
    }

    /**
     * Once a URL has its own list, events for that URL reach only those listeners and no longer
     * reach the default listeners.
     */
    public void addTaskListener(String taskUrl, TaskListener listener)
    {
        Dispatcher.getInstance().addListener(taskUrl, listener);
    }

    @Override
    public void onTaskCreated(Task downloadTask)
    {
        // Created events are forwarded without any filtering, unlike started and failed events.
        Dispatcher.getInstance().getRegistry().onTaskCreated(downloadTask);
    }

    /**
     * 显示下载相关对话框 提供安装apk入口 用户自己选择安装
     */
    UpdateDialog createUpdateDialog(Context context, String title, String message, String button_message,
                                    Drawable logo, boolean showWarning, boolean cancelable,
                                    final String path, final String pkgName, String statAction, Bundle extras,
                                    final DownloadFinishCallback callback, BusinessInfo installCallback,
                                    final boolean bAutoNext, String tag, final SilentInstaller installer) {
        // A null context returns null before a dialog is built and before installCallback is
        // replaced.
        if (context == null)
            return null;

        // The dialog gets both the caller's context and a context themed with the named dialog
        // style from ResourceUtil.
        final UpdateDialog updateDialog = new UpdateDialog(context, ResourceUtil.createThemedContext(context, "x5_dialogTheme"));
        // Stored on the singleton, so building another dialog replaces the callback that this
        // dialog's button will later pass to the installer.
        this.installCallback = installCallback;

        if (!TextUtils.isEmpty(tag)) {
            updateDialog.setCallbackName(tag);
        }

        final Bundle innerExtras = extras;
        // The same bundle feeds the dialog's stat arguments. innerExtras is a final alias so the
        // click listeners and the posted runnable can read it.
        updateDialog.setStatArgs(extras);

        // With a logo the title is left-aligned beside the image; without one it is centred. The
        // message is left-aligned only when a logo and a non-empty title are both present.
        if (logo == null) {
            updateDialog.setTitle(title, Gravity.CENTER);
        } else {
            updateDialog.setTitle(title, Gravity.LEFT);
        }

        if (logo != null) {
            updateDialog.setImage(logo);
        }

        if (!TextUtils.isEmpty(message)) {
            if ((logo != null) && !TextUtils.isEmpty(title)) {
                updateDialog.setMessage(message, Gravity.LEFT);
            } else {
                updateDialog.setMessage(message, Gravity.CENTER);
            }
        }


        final UpdateDialog currentDialog = updateDialog;
        // setCancelable is only called for true, so a false argument leaves the dialog's own
        // default in place.
        if (cancelable) {
            updateDialog.setCancelable(cancelable);
        }


        // The mobile-data tip needs showWarning plus a live connection that is not Wi-Fi. With no
        // connection at all, no tip is shown.
        if (showWarning && Apn.isConnected() && !Apn.isWifiNow()) {
            updateDialog.setTip("当前处于移动数据网络");
        }

        if (!TextUtils.isEmpty(button_message)) {

            // While the installer reports an upgrade in progress and StringResUtil reports nothing
            // downloaded, the button shows an upgrading label instead of button_message. An empty
            // button_message leaves the label unset in either case.
            if (installer.isUpgrading() && !StringResUtil.getInstance().isDownloaded()) {
                updateDialog.setFinishText("升级中...");
            } else {
                updateDialog.setFinishText(button_message);
            }
        }

        // The main button runs handleSilentInstall with this dialog first, then reports the click
        // stat.
        updateDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log('m', 2000, "onclick update button", new Object[0]);
                handleSilentInstall(path , pkgName , statAction , innerExtras , callback , currentDialog , installer);

                if (null != innerExtras) {
                    String functionId = innerExtras.getString("param_key_functionid");
                    StatReporter.getInstance().reportEvent("AWTQB116_" + functionId);
                }
            }
        });

        // The close button only dismisses the dialog and reports its stat. It does not touch the
        // installer.
        updateDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                if (null != innerExtras) {
                    String functionId = innerExtras.getString("param_key_functionid");
                    StatReporter.getInstance().reportEvent("AWTQB117_" + functionId);
                }
            }
        });
        // Reported whenever a dialog is built with extras, before deciding whether to show it.
        if (null != extras) {
            String functionId = extras.getString("param_key_functionid");
            StatReporter.getInstance().reportEvent("AWTQB135_" + functionId);
        }
        // In auto mode with the package already ready, installation starts at once and the dialog
        // is never shown. It is still returned to the caller.
        if (bAutoNext && installer.isPackageReady()) {

            if (null != extras) {
                String functionId = extras.getString("param_key_functionid");
                StatReporter.getInstance().reportEvent("AWTQB119_" + functionId);
            }

            try {
                Logger.log('m', 2000, "slient package exist and call install and auto", new Object[0]);
                installer.setInstallCallback(installCallback);
                if (null != callback) {
                    installer.install(MiniQbLauncher.appContext, path, pkgName, extras);
                }
                else {
                    installer.install(MiniQbLauncher.appContext, path, pkgName, extras);
                }
            }catch (NullPointerException e) {

                if (null != e.getStackTrace()) {
                    Logger.logError(e.getStackTrace().toString());
                }
            }
        }
        else {
            // Otherwise the dialog is shown. In auto mode on Wi-Fi, handleSilentInstall is also
            // posted, so it installs, launches or downloads without a click.
            updateDialog.show();

            if (bAutoNext && Apn.isConnected() && Apn.isWifiNow()) {
                // new Handler() binds to the calling thread's Looper, so this method must run on a
                // thread that has one, normally the UI thread. The posted work runs after this
                // method returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleSilentInstall(path, pkgName, statAction, innerExtras, callback, currentDialog, installer);
                    }
                });
            }
        }

        return updateDialog;
    }

    /**
     * 暂停下载
     */
    public DownloadTask pauseTask(int taskId)
    {
        // Sets operation 11 and returns the task, or null for an unknown id. pauseAllTasks calls
        // this after marking each task as paused by network.
        DownloadTask task = DownloadEngine.getTaskById(taskId);
        if (task != null)
        {
            task.setOperation((byte) 11);
        }
        return task;
    }

    /**
     * Builds a fresh engine task and removes an existing same-URL task, together with its file,
     * when that task's file is not reusable or the request forces a redownload. It then copies the
     * referer override, version, package name and save path, and resolves the task through
     * initTask.
     */
    DownloadTask prepareTask(com.tencent.mtt.miniqb.download.business.DownloadTask downloadTask)
    {
        DownloadTask task = buildTask(downloadTask);
        // The lookup URL is url, falling back to resolvedUrl, which is the same choice buildTask
        // makes.
        DownloadTask existingTask = DownloadEngine.queryTaskByUrl(TextUtils.isEmpty(downloadTask.url) ? downloadTask.resolvedUrl : downloadTask.url);
        // For example, forceRedownload true removes the old task even if its file could be reused.
        // With both conditions false, the old task stays and resolveTask may return it in place of
        // the new one.
        if ((existingTask != null) && ((!existingTask.isFileReusable()) || downloadTask.forceRedownload))
        {
            removeTask(existingTask.getTaskId(), true);
        }

        String refer = downloadTask.overrideReferer;
        if (!TextUtils.isEmpty(refer)) {
            // Only an override referer is written with true as the second argument; the referer
            // buildTask sets uses false.
            task.setReferer(refer , true);
        }

        task.setVersionName(downloadTask.versionName , false);
        task.setPackageName(downloadTask.packageName , false);
        // initTask later calls setSavePath again with a path built from the folder and the file
        // name.
        task.setSavePath(downloadTask.savePath, false);

        return initTask(task);
    }

    /**
     * 初始化本次下载任务
     */
    public DownloadTask initTask(DownloadTask task)
    {
        // The path is rebuilt from folder and file name. setSavePath gets true for tasks that
        // already have an id and false for new ones with id -1. The task is then resolved as
        // non-automatic, so a creation time is stamped if it is added.
        String path = DownloadFileUtils.buildFilePath(task.getFolder(), task.getFileName());
        if (task.getTaskId() != -1) {

            task.setSavePath(path , true);
        }
        else{
            task.setSavePath(path , false);
        }
        return resolveTask(task , false);
    }

    @Override
    public void onTaskProgress(Task downloadTask)
    {
        // Progress events are forwarded without filtering.
        Dispatcher.getInstance().getRegistry().onTaskProgress(downloadTask);
    }

    public void removeGlobalListener(TaskListener listener)
    {
        // Removes the listener from every key, not just the default key, and drops any key whose
        // list becomes empty.
        Dispatcher.getInstance().removeDefaultListener(listener);
    }

    /**
     * Maps a business request onto a new engine task with id -1, which resolveTask requires in
     * order to treat it as new. url takes priority over resolvedUrl. The optional fields are set
     * only when non-empty, so the engine's defaults stay otherwise. A null request returns null.
     */
    DownloadTask buildTask(com.tencent.mtt.miniqb.download.business.DownloadTask downloadTask)
    {
        if (downloadTask == null)
            return null;

        DownloadTask task = new DownloadTask(MiniQbLauncher.appContext, -1, TextUtils.isEmpty(downloadTask.url) ? downloadTask.resolvedUrl : downloadTask.url,
                downloadTask.fileName, downloadTask.folderPath, 0L, downloadTask.fileSize , true,
                downloadTask.sourcePage, downloadTask.flags, false);
        // Marks the engine task as created through this business path.
        task.createdByBusiness = true;
        if (!TextUtils.isEmpty(downloadTask.initialPackageName))
        {
            task.setPackageName(downloadTask.initialPackageName, false);
        }
        task.setTaskType(downloadTask.type);
        task.setReferer(downloadTask.referer, false);
        task.setAnnotation(downloadTask.annotation, false);
        task.setNetFlag(downloadTask.netFlag , false);
        task.setExtFlag(downloadTask.extFlag);

        if (!TextUtils.isEmpty(downloadTask.iconUrl))
        {
            task.setIconUrl(downloadTask.iconUrl);
        }

        if (!TextUtils.isEmpty(downloadTask.appName))
        {
            task.setAppName(downloadTask.appName, false);
        }

        if (!TextUtils.isEmpty(downloadTask.appId))
        {
            task.setAppId(downloadTask.appId, false);
        }

        if (!TextUtils.isEmpty(downloadTask.channelId))
        {
            task.setChannelId(downloadTask.channelId, false);
        }

        return task;
    }

    /**
     * 恢复下载
     */
    public DownloadTask resumeTask(int taskId)
    {
        // Sets operation 10 and returns the task, or null for an unknown id.
        DownloadTask task = DownloadEngine.getTaskById(taskId);
        if (task != null)
        {
            task.setOperation((byte) 10);

            // Foreground tasks on mobile data get the same toast as in stopTask; background tasks
            // stay silent.
            if (!task.isBackground() && Apn.isMobileNow()) {
                ToastHelper.createToast("正在使用移动数据网络流量进行下载" , 1);
            }
        }
        return task;
    }

    /**
     * Called from the constructor. It registers with TaskEventBus so engine events reach the
     * onTask methods, then listens for package-added and connectivity broadcasts. Failures while
     * registering receivers are swallowed, and the engine is initialised afterwards either way.
     */
    public synchronized void registerReceivers()
    {
        TaskEventBus.getInstance().register(this);

        IntentFilter packageInstallFilter = new IntentFilter();
        packageInstallFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // PACKAGE_ADDED broadcasts carry a package: URI, and an IntentFilter without a matching
        // data scheme would not match them.
        packageInstallFilter.addDataScheme("package");

        IntentFilter internetChangeFilter = new IntentFilter();
        internetChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        try
        {
            MiniQbLauncher.appContext.registerReceiver(this, packageInstallFilter);
            MiniQbLauncher.appContext.registerReceiver(this, internetChangeFilter);
        } catch (Throwable ignored)
        {
        }
        // Engine initialisation comes after the event bus registration, so this object is already
        // subscribed when the engine can first emit events.
        EngineInitializer.init(MiniQbLauncher.appContext);
    }

    @Override
    public void onTaskStarted(Task downloadTask)
    {
        // Start events are forwarded only when the engine reports status 1 or 2 for the task id;
        // other states are dropped. The cast assumes the bus delivers engine DownloadTask objects.
        byte state = DownloadEngine.getTaskStatus(((DownloadTask) downloadTask).getTaskId());
        if ((state == 2) || (state == 1))
        {
            Dispatcher.getInstance().getRegistry().onTaskStarted(downloadTask);
        }
    }

    /**
     * 检测网络是否连通，并上报失败任务的下载信息
     */
    void checkServerUpdate(DownloadTask task)
    {
        // Runs a network probe on a new thread: a request with method code 3 and a 30-second
        // timeout. A 200 status makes serverOk true, and that value is passed as
        // reportDownloadStat's third argument. An OutOfMemoryError while starting the thread is
        // ignored, and then no report is sent.
        try
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    boolean serverOk = false;
                    HttpClient connection = HttpFactory.createConnection(1, 0);
                    // A null connection ends the thread before any report is sent.
                    if (connection == null)
                        return;
                    connection.setTimeout(30000);
                    HttpRequest request = HttpFactory.createRequest();

                    request.setUrl("http://netcheck.example");
                    request.setMethod((byte) 3);

                    int statusCode = 0;
                    // Any exception or error from execute leaves statusCode at 0, so serverOk
                    // stays false. The connection is disconnected in the finally block either way.
                    try
                    {
                        statusCode = connection.execute(request).getStatusCode();
                    } catch (Exception ignored)
                    {
                    } catch (Error ignored)
                    {
                    } finally
                    {
                        if (connection != null)
                        {
                            connection.disconnect();
                        }
                    }

                    if (statusCode == 200)
                    {
                        serverOk = true;
                    }
                    reportDownloadStat(task, task.getRetryCount(), serverOk, false, false);
                }
            }.start();
        } catch (OutOfMemoryError ignored)
        {
        }
    }

    /**
     * Reopens the shared database writer. No task state in this class changes.
     */
    public void flushCache()
    {
        DownloadDatabase.DownloadWriter.getInstance().reopen();
    }

    /**
     * Handles a finished task in this order: a stat event; an optional mirrored database row; a
     * download report on a new thread; and, for APK files, a package-info upload, recording the
     * package name, another event and installation. Every completed file is then sent to the media
     * scanner, and the event reaches listeners last.
     */
    @Override
    public void onTaskCompleted(Task downloadTask)
    {
        StatReporter.getInstance().reportEvent("AWTQB09");

        DownloadTask task = (DownloadTask) downloadTask;
        if (MiniQbConfig.getInstance(MiniQbLauncher.appContext).isDownloadDataShareEnabled())
        {
            // The id column is removed before insertIfAbsent, so the mirrored row carries no
            // engine id.
            ContentValues values = TaskDbMapper.toContentValues(task);
            values.remove("id");
            DownloadDatabase.DownloadWriter.getInstance().insertIfAbsent("download", values);
        }

        // This thread reads the task while the rest of this method may still be setting its
        // package name below.
        Thread reportDownloadStatThread = new Thread()
        {
            @Override
            public void run()
            {
                reportDownloadStat(task, task.getRetryCount(), true, false, false);
            }
        };
        reportDownloadStatThread.start();

        if (FileTypeChecker.isApkFile(task.getFileName())) {

            // reportApkInfo does its own work on a separate thread, so this call returns
            // immediately.
            reportApkInfo(task);

            //返回的结果对集是[pkgname,downloadurl]
            ArrayList pair = new ArrayList();
            try
            {
                String path = task.getFolder() + "/" + task.getFileName();
                if (!TextUtils.isEmpty(path))
                {
                    // Flag 1 is PackageManager.GET_ACTIVITIES. An archive that cannot be parsed
                    // returns null and leaves the package name unchanged.
                    PackageInfo packageInfo = MiniQbLauncher.appContext.getPackageManager().getPackageArchiveInfo(path, 1);

                    if (packageInfo != null) {
                        String pkgName = "";
                        String downloadUrl = "";
                        // When the archive parses, empty values are replaced by placeholder
                        // strings, so the stored package name is not empty.
                        if (TextUtils.isEmpty(packageInfo.packageName))
                        {
                            pkgName = "nullPkgName";
                        }
                        else {
                            pkgName = packageInfo.packageName;
                        }
                        if (TextUtils.isEmpty(task.getUrl())) {
                            downloadUrl = "nullUrl";
                        }
                        else {
                            downloadUrl = task.getUrl();
                        }

                        pair.add(pkgName);
                        pair.add(downloadUrl);

                        task.setPackageName(pkgName , false);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // A separate check, so exceptions swallowed by the parsing block above do not stop
        // installation.
        if (FileTypeChecker.isApkFile(task.getFileName()))
        {
            StatReporter.getInstance().reportEvent("AWTQB10");
            File file = new File(task.getFolder() + File.separator + task.getFileName());
            FileTypeChecker.installApk(file, MiniQbLauncher.appContext);
        }
        // Every completed file, APK or not, is sent to the media scanner as a file URI.
        Uri fileUri = Uri.parse("file://" + task.getFolder() + "/" + task.getFileName());
        MiniQbLauncher.appContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
        Dispatcher.getInstance().getRegistry().onTaskCompleted(downloadTask);
    }

    /**
     * 计算apk的md5等参数
     */
    public void reportApkInfo(DownloadTask task)
    {
        // All work runs on a new thread. It parses the archive, stores the version name, updates
        // the installed flag, and saves the app icon when it is a BitmapDrawable. For an existing
        // file, it also sends an encrypted request with the package name, version code and an MD5
        // of the file's final segment.
        new Thread()
        {
            @Override
            public void run()
            {
                PackageInfo packageInfo = null;
                String filePath = task.getFolder() + "/" + task.getFileName();
                try {
                    packageInfo = MiniQbLauncher.appContext.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                } catch (Error e) {
                }

                if (packageInfo != null)
                    task.setVersionName(packageInfo.versionName , false);

                // Called even with a null packageInfo; updateInstallState then changes nothing.
                updateInstallState(packageInfo, MiniQbLauncher.appContext, task);
                Bitmap bitmap = null;
                if (packageInfo != null) {
                    try
                    {
                        // getApplicationIcon looks the package up among installed apps. For an APK
                        // that is not installed it throws NameNotFoundException, which is caught
                        // here, and no icon is saved.
                        Drawable drawable = MiniQbLauncher.appContext.getPackageManager().getApplicationIcon(packageInfo.packageName);
                        if ((drawable instanceof BitmapDrawable)) {
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                        }
                    } catch (Exception ignored) {
                    } catch (Error e) {
                    }
                    if (bitmap != null) {
                        DownloadHelper.saveIcon(bitmap, task.getFileName(), task.getFolder());
                    }
                }

                String md5 = "";
                if (packageInfo != null) {
                    File file = new File(filePath);
                    if (file.exists()) {

                        // The segment size comes from DownloadTaskTracker, and the digest covers
                        // the last segmentSize bytes. For example, a 10,000-byte file with
                        // segmentSize 4,096 is read from offset 5,904 to its end.
                        int segmentSize = DownloadTaskTracker.getInstance().segmentSize;

                        DistReqHeader distHeader = new DistReqHeader();
                        md5 = DigestUtils.toHexString(Md5Utils.md5Bytes(DownloadFileUtils.readSegment(filePath, file.length() - segmentSize, segmentSize)));

                        ApkInfoReportReq apkInfoReportReq = new ApkInfoReportReq();
                        apkInfoReportReq.header = distHeader;
                        apkInfoReportReq.packageName = packageInfo.packageName;
                        apkInfoReportReq.versionCode = packageInfo.versionCode;
                        apkInfoReportReq.segmentSize = segmentSize;
                        apkInfoReportReq.segmentMd5 = md5;

                        WUPRequest wupRequest = new WUPRequest("appdistribution", "reportApkInfo");
                        wupRequest.setEncodeName("UTF-8");
                        wupRequest.put("req", apkInfoReportReq);
                        wupRequest.setNeedEncrypt(true);
                        // The result of send does not change anything afterwards.
                        boolean sendResult = WUPTaskProxy.send(wupRequest);
                        if (sendResult) {
                            // 返回true表示发包成功
                        }
                    }

                }
            }
        }.start();
    }

    /**
     * 更新应用的安装状态标识
     */
    void updateInstallState(PackageInfo packageInfo, Context installContext, DownloadTask task) {
        // A null packageInfo changes nothing. Otherwise installed is true only when the package is
        // on the device, getInstallState returns non-zero, and the installed version code equals
        // the archive's. The version check is skipped when the archive's code is 0 or less. For
        // example, archive version 12 with installed version 11 gives false.
        if (packageInfo != null) {
            task.setPackageName(packageInfo.packageName , false);

            PackageManager pm = installContext.getPackageManager();
            int installVersionCode = packageInfo.versionCode;

            PackageInfo existingPackageInfo = null;
            boolean bInstalled = false;
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and that case becomes false.
                existingPackageInfo = pm.getPackageInfo(packageInfo.packageName , 0);
                bInstalled = true;
            } catch (Exception e) {
                bInstalled = false;
            }

            if ((bInstalled && (installVersionCode > 0))
                    && (installVersionCode != existingPackageInfo.versionCode)) {
                bInstalled = false;
            }

            task.setInstalled(bInstalled && PackageUtils.getInstallState(packageInfo, installContext) != 0, true);
        }
    }

    @Override
    public void onTaskFailed(Task downloadTask)
    {
        // Only status 5 failures are handled. A new DownloadTask built from the failed one goes to
        // checkServerUpdate, whose thread sends the report, and the event is then forwarded.
        // Failures with any other status reach no listener.
        if (downloadTask.status == 5)
        {

            DownloadTask failedTask = (DownloadTask) downloadTask;
            DownloadTask copyTask = new DownloadTask(failedTask);

            checkServerUpdate(copyTask);

            Dispatcher.getInstance().getRegistry().onTaskFailed(downloadTask);
        }
    }

    public boolean hasActiveTask()
    {
        // True as soon as any downloading task is in the foreground or flagged force-download. An
        // empty list gives false.
        List<DownloadTask> allTasks = DownloadEngine.getDownloadingTasks();
        if (!allTasks.isEmpty())
        {
            for (DownloadTask task : allTasks)
            {
                if (!task.isBackground())
                {
                    return true;
                }
                if (task.isForceDownload())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 网络重连后，恢复下载wifi启动的任务或者强行网络中下载的任务
     */
    void restartEligibleTasks()
    {
        // Looks at pending foreground, force-download and Wi-Fi-triggered tasks. Only those still
        // marked paused-by-network are cleared and passed to stopTask. Tasks paused through
        // pauseTask alone lack the mark and stay paused.
        List<DownloadTask> taskList = DownloadEngine.getPendingTasks();
        if (taskList != null)
        {
            for (DownloadTask task : taskList)
            {
                if ((task != null) && ((task.isBackground() == false) || task.isForceDownload() || task.isWifiTriggered()))
                {
                    boolean canRestart = task.isPausedByNetwork();
                    if (canRestart)
                    {
                        // The flag is cleared here with true, and stopTask clears it again with
                        // false.
                        task.setPausedByNetwork(false, true);
                        stopTask(task.getTaskId());
                    }
                }
            }
        }
    }

    @Override
    public void onTaskExtEvent(Task downloadTask)
    {
        // Ext events are forwarded without filtering.
        Dispatcher.getInstance().getRegistry().onTaskExtEvent(downloadTask);
    }


    /** 网络断开，暂停所有的下载任务
     */
    public int pauseAllTasks()
    {
        // Tasks are gathered during the scan and paused afterwards. Each one is marked
        // paused-by-network before pauseTask, which is the mark restartEligibleTasks later looks
        // for.
        List<DownloadTask> tasksToStop = new ArrayList();
        List<DownloadTask> taskList = DownloadEngine.getPendingTasks();
        int currentState = STATE_PAUSED;

        if (taskList != null)
        {
            for (DownloadTask task : taskList)
            {
                // A task is eligible when its status is not 5 or 6 and flag bit 0x20 is clear. For
                // example, one pausable and one non-pausable eligible task give STATE_DOWNLOADING
                // in either order, because STATE_PARTIAL never overwrites it.
                if ((task != null) &&
                        (task.getStatus() != 6 && task.getStatus() != 5) &&
                        ((task.getFlags() & 0x20) != 32))
                {
                    tasksToStop.add(task);
                    if (!task.isPauseSupported())
                    {
                        currentState = STATE_DOWNLOADING;
                    }
                    else
                    {
                        if (currentState != STATE_DOWNLOADING)
                        {
                            currentState = STATE_PARTIAL;
                        }
                    }
                }
                else if ((task != null) && (task.isForceDownload() == true))
                {
                    // Force-download tasks that fail the eligibility test are paused too, but they
                    // do not change the returned state.
                    tasksToStop.add(task);
                }
            }
        }

        for (DownloadTask task : tasksToStop)
        {
            task.setPausedByNetwork(true, true);
            pauseTask(task.getTaskId());
        }

        return currentState;
    }

    @Override
    public void onReceive(Context context, final Intent intent)
    {
        // Only connectivity-change intents are acted on here.
        if ((intent != null) && ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())))
        {
            try
            {
                // The work runs on a new thread so onReceive returns at once, and receiverLock
                // orders overlapping broadcasts. An OutOfMemoryError or NoClassDefFoundError while
                // starting the thread is swallowed.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        synchronized (receiverLock)
                        {
                            // On mobile data, or with no network, tasks are paused, and the user
                            // is told only when the result is not STATE_PAUSED, meaning at least
                            // one eligible task was found. On Wi-Fi, network-paused tasks restart.
                            // A ready network that is neither mobile nor Wi-Fi triggers nothing.
                            if (Apn.isNetworkReady() == true)
                            {
                                if (Apn.isMobileNow() == true)
                                {
                                    if (DownloadManager.this.pauseAllTasks() != DownloadManager.STATE_PAUSED)
                                    {
                                        ToastHelper.createToast("当前处于移动数据网络，已帮您暂停下载", 0);
                                        if (DownloadManager.this.callback != null)
                                        {
                                            // scheduleRefresh is called from this background
                                            // thread, not the UI thread.
                                            DownloadManager.this.callback.scheduleRefresh();
                                        }
                                    }
                                }
                                else if (Apn.isWifiNow() == true)
                                {
                                    restartEligibleTasks();
                                }
                            }
                            else
                            {
                                if (DownloadManager.this.pauseAllTasks() != DownloadManager.STATE_PAUSED)
                                {
                                    ToastHelper.createToast("当前网络不可用，已经帮您暂停下载中的任务", 0);
                                    if (DownloadManager.this.callback != null)
                                    {
                                        DownloadManager.this.callback.scheduleRefresh();
                                    }
                                }
                            }
                            return;
                        }
                    }
                }.start();
            } catch (OutOfMemoryError ignored) {
            } catch (NoClassDefFoundError ignored) {
            }
        }
    }

    /**
     * Process-wide holder of the ListenerRegistry that DownloadManager forwards engine events to.
     * Default listeners live under the literal key "defaule_url".
     */
    public static class Dispatcher
    {
        static Dispatcher instance = null;
        /**
         * The same literal is written out in addDefaultListener and in each fallback lookup, so a
         * change to the key must be made in all of those places.
         */
        final String defaultKey = "defaule_url";
        DownloadManager.Dispatcher.ListenerRegistry registry;

        Dispatcher()
        {
            this.registry = new DownloadManager.Dispatcher.ListenerRegistry();
        }

        /**
         * Synchronized so concurrent first calls share one registry.
         */
        public synchronized static Dispatcher getInstance()
        {
            if (instance == null)
            {
                instance = new Dispatcher();
            }
            return instance;
        }

        public void addDefaultListener(TaskListener listener)
        {
            this.registry.addListener("defaule_url", listener);
        }

        public void addListener(String taskUrl, TaskListener listener)
        {
            this.registry.addListener(taskUrl, listener);
        }

        public DownloadManager.Dispatcher.ListenerRegistry getRegistry()
        {
            return this.registry;
        }

        /**
         * Delegates to removeListener, which searches every key, not only the default one.
         */
        public void removeDefaultListener(TaskListener listener)
        {
            this.registry.removeListener(listener);
        }

        /**
         * Maps a task URL, or the default key, to a synchronized list of listeners. Each event
         * method finds the list whose key equals the task's URL and calls every listener in it
         * while holding the list's lock. Only when no key matches are the default listeners
         * called. A task URL equal to the default key would share the default list.
         */
        public class ListenerRegistry implements TaskListener
        {
            /**
             * ConcurrentHashMap rejects null keys, so addListener with a null URL throws
             * NullPointerException.
             */
            ConcurrentHashMap<String, List<TaskListener>> listenersByKey;

            public ListenerRegistry()
            {
                this.listenersByKey = new ConcurrentHashMap();
            }

            /**
             * Removes the listener by identity under every key. The map's iterator allows removal
             * during iteration, and a list that becomes empty takes its key with it.
             */
            public void removeListener(TaskListener listener)
            {
                Iterator<Map.Entry<String, List<TaskListener>>> iterate = this.listenersByKey.entrySet().iterator();

                while (iterate.hasNext())
                {
                    Map.Entry entry = iterate.next();
                    List<TaskListener> listeners = (List) entry.getValue();

                    synchronized (listeners)
                    {
                        Iterator listenerIte = listeners.iterator();
                        while (listenerIte.hasNext())
                        {
                            if (listener == (TaskListener) listenerIte.next())
                            {
                                listenerIte.remove();
                                if (listeners.isEmpty())
                                {
                                    iterate.remove();
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Locking the map makes the contains-then-put step atomic against other addListener
             * calls. contains, which uses equals, skips a listener already present under the same
             * key.
             */
            public void addListener(String taskUrl, TaskListener listener)
            {
                synchronized (this.listenersByKey)
                {
                    if (this.listenersByKey.containsKey(taskUrl))
                    {
                        List<TaskListener> taskListeners = this.listenersByKey.get(taskUrl);
                        synchronized (taskListeners)
                        {
                            if (!taskListeners.contains(listener))
                            {
                                taskListeners.add(listener);
                            }
                        }
                    } else
                    {
                        // A synchronized list must still be locked manually while it is iterated,
                        // which the event methods do.
                        List<TaskListener> listeners = Collections.synchronizedList(new ArrayList());
                        listeners.add(listener);
                        this.listenersByKey.put(taskUrl, listeners);
                    }
                }
            }

            /**
             * Scans the entries for the task URL rather than calling get, and stops at the first
             * match. Listeners must not add to or remove from the same list inside the callback:
             * the backing ArrayList's for-each iterator would throw
             * ConcurrentModificationException.
             */
            @Override
            public void onTaskCreated(Task downloadTask)
            {
                boolean hasListener = false;
                // A null URL matches no key, because equals(null) is false, so the default
                // listeners get the event.
                String key = ((DownloadTask) downloadTask).getUrl();
                Iterator<Map.Entry<String, List<TaskListener>>> iterate = this.listenersByKey.entrySet().iterator();

                while (iterate.hasNext())
                {
                    Map.Entry entry = iterate.next();

                    if (!((String) entry.getKey()).equals(key))
                        continue;

                    hasListener = true;
                    List<TaskListener> listeners = (List) entry.getValue();
                    synchronized (listeners)
                    {
                        for (TaskListener l : listeners)
                        {
                            l.onTaskCreated(downloadTask);
                        }
                    }
                    break;
                }

                if (!hasListener)
                {
                    List<TaskListener> listeners = this.listenersByKey.get("defaule_url");
                    if (listeners != null)
                    {
                        synchronized (listeners)
                        {
                            for (TaskListener l : listeners)
                            {
                                l.onTaskCreated(downloadTask);
                            }
                        }
                    }
                }
            }

            /**
             * Same lookup and default fallback as onTaskCreated, calling onTaskProgress.
             */
            @Override
            public void onTaskProgress(Task downloadTask)
            {
                boolean hasListener = false;
                String key = ((DownloadTask) downloadTask).getUrl();
                Iterator<Map.Entry<String, List<TaskListener>>> iterate = this.listenersByKey.entrySet().iterator();

                while (iterate.hasNext())
                {
                    Map.Entry entry = iterate.next();

                    if (!((String) entry.getKey()).equals(key))
                        continue;

                    hasListener = true;
                    List<TaskListener> listeners = (List) entry.getValue();
                    synchronized (listeners)
                    {
                        for (TaskListener l : listeners)
                        {
                            l.onTaskProgress(downloadTask);
                        }
                    }
                    break;
                }

                if (!hasListener)
                {
                    List<TaskListener> listeners = this.listenersByKey.get("defaule_url");
                    if (listeners != null)
                    {
                        synchronized (listeners)
                        {
                            for (TaskListener l : listeners)
                            {
                                l.onTaskProgress(downloadTask);
                            }
                        }
                    }
                }
            }

            /**
             * Same lookup and default fallback as onTaskCreated. It is reached only for tasks in
             * status 1 or 2.
             */
            @Override
            public void onTaskStarted(Task downloadTask)
            {
                boolean hasListener = false;
                String key = ((DownloadTask) downloadTask).getUrl();
                Iterator<Map.Entry<String, List<TaskListener>>> iterate = this.listenersByKey.entrySet().iterator();

                while (iterate.hasNext())
                {
                    Map.Entry entry = iterate.next();

                    if (!((String) entry.getKey()).equals(key))
                        continue;

                    hasListener = true;
                    List<TaskListener> listeners = (List) entry.getValue();
                    synchronized (listeners)
                    {
                        for (TaskListener l : listeners)
                        {
                            l.onTaskStarted(downloadTask);
                        }
                    }
                    break;
                }

                if (!hasListener)
                {
                    List<TaskListener> listeners = this.listenersByKey.get("defaule_url");
                    if (listeners != null)
                    {
                        synchronized (listeners)
                        {
                            for (TaskListener l : listeners)
                            {
                                l.onTaskStarted(downloadTask);
                            }
                        }
                    }
                }
            }

            /**
             * Same lookup and default fallback. It runs after the completion handling in
             * DownloadManager has requested install and the media scan.
             */
            @Override
            public void onTaskCompleted(Task downloadTask)
            {
                boolean hasListener = false;
                String key = ((DownloadTask) downloadTask).getUrl();
                Iterator<Map.Entry<String, List<TaskListener>>> iterate = this.listenersByKey.entrySet().iterator();

                while (iterate.hasNext())
                {
                    Map.Entry entry = iterate.next();

                    if (!((String) entry.getKey()).equals(key))
                        continue;

                    hasListener = true;
                    List<TaskListener> listeners = (List) entry.getValue();
                    synchronized (listeners)
                    {
                        for (TaskListener l : listeners)
                        {
                            l.onTaskCompleted(downloadTask);
                        }
                    }
                    break;
                }

                if (!hasListener)
                {
                    List<TaskListener> listeners = this.listenersByKey.get("defaule_url");
                    if (listeners != null)
                    {
                        synchronized (listeners)
                        {
                            for (TaskListener l : listeners)
                            {
                                l.onTaskCompleted(downloadTask);
                            }
                        }
                    }
                }
            }

            /**
             * Same lookup and default fallback. DownloadManager forwards only status 5 failures
             * here.
             */
            @Override
            public void onTaskFailed(Task downloadTask)
            {
                boolean hasListener = false;
                String key = ((DownloadTask) downloadTask).getUrl();
                Iterator<Map.Entry<String, List<TaskListener>>> iterate = this.listenersByKey.entrySet().iterator();

                while (iterate.hasNext())
                {
                    Map.Entry entry = iterate.next();

                    if (!((String) entry.getKey()).equals(key))
                        continue;

                    hasListener = true;
                    List<TaskListener> listeners = (List) entry.getValue();
                    synchronized (listeners)
                    {
                        for (TaskListener l : listeners)
                        {
                            l.onTaskFailed(downloadTask);
                        }
                    }
                    break;
                }

                if (!hasListener)
                {
                    List<TaskListener> listeners = this.listenersByKey.get("defaule_url");
                    if (listeners != null)
                    {
                        synchronized (listeners)
                        {
                            for (TaskListener l : listeners)
                            {
                                l.onTaskFailed(downloadTask);
                            }
                        }
                    }
                }
            }

            /**
             * Same lookup and default fallback as onTaskCreated, calling onTaskExtEvent.
             */
            @Override
            public void onTaskExtEvent(Task downloadTask)
            {
                boolean hasListener = false;
                String key = ((DownloadTask) downloadTask).getUrl();
                Iterator<Map.Entry<String, List<TaskListener>>> iterate = this.listenersByKey.entrySet().iterator();

                while (iterate.hasNext())
                {
                    Map.Entry entry = iterate.next();

                    if (!((String) entry.getKey()).equals(key))
                        continue;

                    hasListener = true;
                    List<TaskListener> listeners = (List) entry.getValue();
                    synchronized (listeners)
                    {
                        for (TaskListener l : listeners)
                        {
                            l.onTaskExtEvent(downloadTask);
                        }
                    }
                    break;
                }

                if (!hasListener)
                {
                    List<TaskListener> listeners = this.listenersByKey.get("defaule_url");
                    if (listeners != null)
                    {
                        synchronized (listeners)
                        {
                            for (TaskListener l : listeners)
                            {
                                l.onTaskExtEvent(downloadTask);
                            }
                        }
                    }
                }
            }
        }
    }
}
