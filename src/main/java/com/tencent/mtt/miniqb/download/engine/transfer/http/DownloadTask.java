/*
 * Represents one download record and the transfer thread that is working on it. State changes go
 * through DownloadEngine.writeValues: a true second argument hands the record to the scheduler,
 * and false only stores it. While a thread runs, attach links a DownloadTask2 and a Segment, and
 * progress is read live from the segment. The thread calls back into onWorkerResponse, which
 * adopts the server's size, resume support and ETag. It also calls onWorkerStateChanged, which
 * sets the final status, writes the record and posts bus events. Every exit path goes through
 * finishWorker, which copies the segment position back and closes the file.
 */
package com.tencent.mtt.miniqb.download.engine.transfer.http;

import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.http.HttpResponse;
import com.evlabex.tencent.task.Task;
import com.evlabex.tencent.task.TaskListener;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;
import com.tencent.mtt.miniqb.download.engine.core.storage.util.TaskDbMapper;
import com.tencent.mtt.miniqb.download.engine.core.task.data.model.DownloadDispatcher;
import com.tencent.mtt.miniqb.download.engine.core.task.model.base.TaskEventBus;
import com.tencent.mtt.miniqb.download.engine.database.DownloadEngine;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载任务实体：一条下载记录（对应 download 表一行）以及它正在运行的下载线程（DownloadTask2）。
 * 状态：0 等待开始，1 连接中，2 下载中，3 完成，5 失败，6 暂停；
 * 8/9/10/11/12 为待调度线程处理的操作（删除、删除含文件、重新下载、暂停、移除）。
 */
public class DownloadTask extends Task implements TaskListener {
    /** Content-Range: bytes start-end/total */
    public static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+)");
    /**
     * Shared by every task; it receives tasks whose thread stopped because the network dropped.
     */
    public static final NetworkMonitor networkMonitor = new NetworkMonitor();

    /**
     * Bit flags combined in flags; FLAG_BACKGROUND is read by both isBackground and isLightweight.
     */
    public static final int FLAG_OPEN_DIRECTLY = 0x01;
    public static final int FLAG_FORCE_DOWNLOAD = 0x02;
    public static final int FLAG_WIFI_TRIGGERED = 0x04;
    public static final int FLAG_ALLOW_MOBILE = 0x08;
    public static final int FLAG_QUEUED = 0x10;
    public static final int FLAG_BACKGROUND = 0x20;

    Context context;
    /**
     * -1 means no stored record yet; persist, setOperation and resetProgress skip the database
     * while it stays -1.
     */
    int id = -1;
    String url;
    String fileName;
    String folder;
    long downloadedSize;
    long totalSize;
    /**
     * Starts from the constructor argument and is overwritten by each server response in
     * onWorkerResponse.
     */
    boolean supportResume;
    String sourcePage;
    int flags;
    boolean forceNewTask;
    public boolean createdByBusiness = false;
    public final Action action = new Action();

    long createTime;
    String referer;
    String etag;
    String redirectUrl;
    String realUrl;
    String backupUrl;
    String iconUrl;
    String packageName;
    String versionName;
    String savePath;
    int taskType;
    String annotation;
    int netFlag;
    long extFlag;
    String appName;
    String appId;
    String channelId;
    int channelType;
    boolean installed;
    boolean networkPaused;
    boolean forceRestart;
    int retryCount;
    String postData;
    String connLog;
    int failCode;
    /**
     * Set by onETagChanged; a later failure of the thread then restarts the download from zero
     * instead of counting as a failure.
     */
    boolean etagRestart;

    /**
     * Both are non-null only between attach and finishWorker; isRunning tests the worker.
     */
    DownloadTask2 worker;
    Segment segment;
    /**
     * Time of the last progress save, used to limit writes to about one per second.
     */
    long lastPersistTime;

    public DownloadTask(Context context, int id, String url, String fileName, String folder, long downloadedSize,
                        long totalSize, boolean supportResume, String sourcePage, int flags, boolean forceNewTask) {
        this.context = context;
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        // 未指定目录时存到默认下载目录
        this.folder = TextUtils.isEmpty(folder) ? DownloadFileUtils.getDownloadDir().getAbsolutePath() : folder;
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
        this.supportResume = supportResume;
        this.sourcePage = sourcePage;
        this.flags = flags;
        this.forceNewTask = forceNewTask;
        // Every new task starts in status 0 (waiting).
        this.status = 0;
    }

    /**
     * Copies only the fields listed; the thread, segment, ETag, URLs other than url and realUrl,
     * and app metadata start empty. Progress is read through getDownloadedSize, so a running
     * source gives its live position.
     */
    public DownloadTask(DownloadTask other) {
        this(other.context, other.id, other.url, other.fileName, other.folder, other.getDownloadedSize(), other.totalSize,
                other.supportResume, other.sourcePage, other.flags, other.forceNewTask);
        this.status = other.status;
        this.createTime = other.createTime;
        this.referer = other.referer;
        this.realUrl = other.realUrl;
        this.packageName = other.packageName;
        this.channelType = other.channelType;
        this.retryCount = other.retryCount;
    }

    // ---------- getters ----------

    public int getTaskId() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setTaskId(int id) {
        this.id = id;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getTaskUrl() {
        return url;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolder() {
        return folder;
    }

    public String getDirectory() {
        return folder;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the raw code, which is either a state (0-6) or an operation waiting for the
     * scheduler (8-12).
     */
    public byte getStatus() {
        return status;
    }

    public int getFlags() {
        return flags;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getReferer() {
        return referer;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getFileSize() {
        return totalSize;
    }

    public long getContentLength() {
        return totalSize;
    }

    public String getETag() {
        return etag;
    }

    public String getPostData() {
        return postData;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * 运行中以分段写到的位置为准
     */
    public long getDownloadedSize() {
        // The field is read once into a local so a finishWorker on another thread cannot clear it
        // between the null check and the call.
        Segment s = segment;
        return s != null ? s.getPosition() : downloadedSize;
    }

    // ---------- predicates ----------

    public boolean isBackground() {
        return (flags & FLAG_BACKGROUND) != 0;
    }

    public boolean isLightweight() {
        return (flags & FLAG_BACKGROUND) != 0;
    }

    public boolean isForceDownload() {
        return (flags & FLAG_FORCE_DOWNLOAD) != 0;
    }

    public boolean isWifiTriggered() {
        return (flags & FLAG_WIFI_TRIGGERED) != 0;
    }

    public boolean isAllowMobile() {
        return (flags & FLAG_ALLOW_MOBILE) != 0;
    }

    public boolean isOpenDirectly() {
        return (flags & FLAG_OPEN_DIRECTLY) != 0;
    }

    public boolean isQueued() {
        return (flags & FLAG_QUEUED) != 0;
    }

    public boolean isForceNewTask() {
        return forceNewTask;
    }

    /**
     * 已完成且文件仍在，或尚未完成（可续传）的任务可以沿用
     */
    public boolean isFileReusable() {
        // Example: a complete task whose file was deleted returns false; any unfinished task
        // returns true even if nothing is on disk yet.
        return status != 3 || new File(folder, fileName).exists();
    }

    public boolean isApkFile() {
        return fileName != null && fileName.toLowerCase().endsWith(".apk");
    }

    public boolean isPauseSupported() {
        return supportResume;
    }

    public boolean isResumable() {
        return supportResume;
    }

    public boolean isPausedByNetwork() {
        return networkPaused;
    }

    public boolean isNetworkPaused() {
        return networkPaused;
    }

    /**
     * 因断网暂停的任务，在网络恢复（Wi-Fi，或任务允许移动网络）后可由调度自动重试
     */
    @Override
    public boolean isRetryable() {
        return networkPaused && Apn.isConnected() && (Apn.isWifiNow() || isAllowMobile());
    }

    public boolean isPostRequest() {
        return !TextUtils.isEmpty(postData);
    }

    public boolean isTimeoutFatal() {
        return false;
    }

    public boolean isHighPriority() {
        return !isBackground();
    }

    /**
     * 服务器不支持断点续传时每次都从头请求
     */
    public boolean shouldResetRange() {
        return !supportResume;
    }

    /**
     * 总长度未知时以流结束为准
     */
    public boolean isDataComplete() {
        // Example: totalSize 0 is always complete; totalSize 5000 with 4999 bytes written is not.
        return totalSize <= 0 || getDownloadedSize() >= totalSize;
    }

    public boolean needsDeleteFiles() {
        // Set through the Action fields: type 2 with a non-zero param.
        return action.type == 2 && action.param != 0;
    }

    public boolean isRunning() {
        return worker != null;
    }

    // ---------- setters (second argument: write the record) ----------

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCreateTime(long time, boolean save) {
        this.createTime = time;
        saveIf(save);
    }

    /**
     * 记下操作并交给调度线程执行
     */
    public void setOperation(byte operation) {
        // status is overwritten directly with the operation code, and true asks the scheduler to
        // act on it; a task without a record keeps the code only in memory.
        this.status = operation;
        if (id != -1) {
            DownloadEngine.writeValues(TaskDbMapper.toContentValues(this), true);
        }
    }

    public void setPausedByNetwork(boolean paused, boolean save) {
        this.networkPaused = paused;
        saveIf(save);
    }

    public void setNetworkPaused(boolean paused, boolean save) {
        setPausedByNetwork(paused, save);
    }

    public void setReferer(String referer, boolean save) {
        this.referer = referer;
        saveIf(save);
    }

    public void setVersionName(String versionName, boolean save) {
        this.versionName = versionName;
        saveIf(save);
    }

    public void setPackageName(String packageName, boolean save) {
        this.packageName = packageName;
        saveIf(save);
    }

    public void setSavePath(String savePath, boolean save) {
        this.savePath = savePath;
        saveIf(save);
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setAnnotation(String annotation, boolean save) {
        this.annotation = annotation;
        saveIf(save);
    }

    public void setNetFlag(int netFlag, boolean save) {
        this.netFlag = netFlag;
        saveIf(save);
    }

    public void setExtFlag(long extFlag) {
        this.extFlag = extFlag;
    }

    public void setAppName(String appName, boolean save) {
        this.appName = appName;
        saveIf(save);
    }

    public void setAppId(String appId, boolean save) {
        this.appId = appId;
        saveIf(save);
    }

    public void setChannelId(String channelId, boolean save) {
        this.channelId = channelId;
        saveIf(save);
    }

    public void setInstalled(boolean installed, boolean save) {
        this.installed = installed;
        saveIf(save);
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setForceRestart(boolean forceRestart) {
        this.forceRestart = forceRestart;
    }

    public void setConnLog(int workerId, String log) {
        this.connLog = log;
    }

    /**
     * All setters that take a save argument go through here, so false leaves the change in memory
     * until the next persist.
     */
    void saveIf(boolean save) {
        if (save) {
            persist();
        }
    }

    // ---------- actions ----------

    /**
     * 写回数据库记录（不触发调度）
     */
    public void persist() {
        if (id != -1) {
            // The live segment position is copied into the field first, so the stored record shows
            // current progress.
            downloadedSize = getDownloadedSize();
            DownloadEngine.writeValues(TaskDbMapper.toContentValues(this), false);
        }
    }

    /**
     * Paused state is stored without waking the scheduler, then announced as an extra event.
     */
    public void markPaused() {
        this.status = 6;
        persist();
        TaskEventBus.getInstance().post(TaskEventBus.EVENT_EXT, this);
    }

    /**
     * 进程退出时仍在下载的任务：没有线程了，记为暂停
     */
    public void markInterrupted(boolean save, boolean notify) {
        // Drops the thread and segment without closing the file, unlike finishWorker.
        worker = null;
        segment = null;
        this.status = 6;
        saveIf(save);
        if (notify) {
            TaskEventBus.getInstance().post(TaskEventBus.EVENT_EXT, this);
        }
    }

    /**
     * 以磁盘上的文件为准校正已下载长度
     */
    public void updateState(boolean checkFile, boolean save) {
        // Complete tasks keep their size. Example: the record says 5000 but the file holds 3000,
        // so a resumable task drops to 3000. A non-resumable task always goes back to 0, and a
        // resumable record at or below the file length is kept.
        if (checkFile && status != 3) {
            File file = new File(folder, fileName);
            long length = file.exists() ? file.length() : 0L;
            if (!supportResume || downloadedSize > length) {
                downloadedSize = supportResume ? length : 0L;
            }
        }
        saveIf(save);
    }

    /**
     * 清掉上一次运行留下的线程状态
     */
    public void refreshTask(boolean save) {
        // The segment is kept while a thread still owns it, so live progress is not lost.
        if (worker == null) {
            segment = null;
        }
        forceRestart = false;
        etagRestart = false;
        saveIf(save);
    }

    public void resetProgress() {
        // Clears progress and everything learned from the server, so the next request is sent to
        // the original url with no range.
        downloadedSize = 0L;
        segment = null;
        etag = null;
        redirectUrl = null;
        realUrl = null;
        failCode = 0;
        if (id != -1) {
            // 调度线程随后再扫描一次，按等待任务重新开始
            DownloadEngine.writeValues(TaskDbMapper.toContentValues(this), true);
        }
    }

    /**
     * Removes only the target file; the record and progress fields are left alone.
     */
    public void deleteFiles() {
        File file = new File(folder, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The arguments are not read. The record is saved at most once per second, while a progress
     * event is posted on every call.
     */
    public void addDownloadedBytes(int taskId, int length) {
        long now = System.currentTimeMillis();
        if (now - lastPersistTime > 1000) {
            lastPersistTime = now;
            persist();
        }
        TaskEventBus.getInstance().post(TaskEventBus.EVENT_PROGRESS, this);
    }

    /**
     * 服务器文件已变（ETag 不同）：从头重新下载
     */
    public void onETagChanged(String newEtag, boolean restart) {
        // The new tag is stored in all cases; only restart=true marks the task to start over after
        // its thread fails.
        this.etag = newEtag;
        if (restart) {
            etagRestart = true;
        }
    }

    /**
     * 下载线程收到 200/206 响应后在本线程回调，决定是否继续读取响应体。
     * 线程随后在 waitLock 上等待；这里中断它，使等待立刻返回（中断状态不会丢失）。
     */
    public void onWorkerResponse(int taskId, String url, HttpResponse response) {
        DownloadTask2 w = worker;
        Segment s = segment;
        // A response that arrives after cancel or finishWorker is ignored, and the thread is left
        // without a continue decision.
        if (w == null || s == null) {
            return;
        }
        int code = response.getStatusCode();
        long total = -1L;
        String range = response.getContentRange();
        Matcher matcher = range != null ? CONTENT_RANGE_PATTERN.matcher(range) : null;
        // A 206 with a parsable Content-Range keeps the segment position, e.g. "bytes
        // 1000-4999/5000" gives total 5000 and rangeEnd 4999.
        if (code == 206 && matcher != null && matcher.find()) {
            total = Long.parseLong(matcher.group(3));
            supportResume = true;
        } else {
            // 服务器忽略了 Range，整份文件从头写
            if (response.getContentLength() > 0) {
                total = response.getContentLength();
            }
            // Writing restarts at offset 0, and resume is turned off until a later 206 arrives.
            s.setPosition(0L);
            supportResume = false;
        }
        // With no length known, totalSize and the segment end stay as they were, and the end of
        // the stream decides completion.
        if (total > 0) {
            totalSize = total;
            s.setRangeEnd(total - 1);
        }
        String tag = response.getETag();
        if (!TextUtils.isEmpty(tag)) {
            etag = tag;
        }
        realUrl = url;
        persist();
        // The thread keeps reading unless it was cancelled in the meantime.
        w.continueFlag = !w.cancelled;
        Thread.currentThread().interrupt();
    }

    /**
     * 下载线程状态：1 开始，3 本段结束（数据完整），5 失败，6 已停止
     */
    public void onWorkerStateChanged(DownloadTask2 w) {
        // Events from a thread that was already detached, for example by cancel, are dropped.
        if (w != worker) {
            return;
        }
        switch (w.getType()) {
        case 1:
            // A start event moves only a waiting or connecting task to connecting; any other
            // status stays and no event is posted.
            if (status == 0 || status == 1) {
                status = 1;
                TaskEventBus.getInstance().post(TaskEventBus.EVENT_STARTED, this);
            }
            break;
        case 3:
            finishWorker();
            // With the length still unknown, the bytes actually received become the file size.
            if (totalSize <= 0) {
                totalSize = downloadedSize;
            }
            status = 3;
            DownloadEngine.writeValues(TaskDbMapper.toContentValues(this), true);
            TaskEventBus.getInstance().post(TaskEventBus.EVENT_COMPLETED, this);
            break;
        case 5:
            finishWorker();
            // A failure caused by an ETag restart resets to waiting through setOperation(0),
            // without a failure event or a retry count.
            if (etagRestart) {
                etagRestart = false;
                downloadedSize = 0L;
                setOperation((byte) 0);
                break;
            }
            // The thread's HTTP status code is kept as the failure code, and each failure adds one
            // retry.
            failCode = w.getStatusCode();
            retryCount++;
            status = 5;
            DownloadEngine.writeValues(TaskDbMapper.toContentValues(this), true);
            TaskEventBus.getInstance().post(TaskEventBus.EVENT_FAILED, this);
            break;
        default:
            break;
        }
    }

    /**
     * Copies the final segment position into downloadedSize, then closes the file so blocks still
     * in flight are dropped.
     */
    void finishWorker() {
        Segment s = segment;
        if (s != null) {
            downloadedSize = s.getPosition();
            s.getFile().close();
        }
        segment = null;
        worker = null;
    }

    /**
     * 由分发器启动线程时调用
     */
    public void attach(DownloadTask2 w, Segment s) {
        // Pairs the new thread with its segment; both stay until finishWorker clears them.
        this.segment = s;
        this.worker = w;
    }

    @Override
    public void execute() {
        // Running a task only hands it to the dispatcher, which creates the thread and calls
        // attach.
        DownloadDispatcher.getInstance().dispatch(this);
    }

    /**
     * 停掉正在运行的下载线程，保留已下载的部分
     */
    @Override
    public void cancel() {
        // Without a thread this does nothing. Otherwise the bytes written so far are kept in
        // downloadedSize and the status is left unchanged.
        DownloadTask2 w = worker;
        if (w != null) {
            w.cancel();
            finishWorker();
        }
    }

    // 下载线程的 Task 回调（releaseTask 时）
    @Override
    public void onStart(Task task) {
    }

    @Override
    public void onConnect(Task task) {
    }

    @Override
    public void onSend(Task task) {
    }

    @Override
    public void onReceive(Task task) {
    }

    @Override
    public void onComplete(Task task) {
    }

    @Override
    public void onFail(Task task) {
    }

    /**
     * 待执行的附加操作：1 改任务标志（param 为新标志），2 删除文件（param 非 0）
     */
    public class Action {
        /**
         * Set directly by callers; apply clears both fields and ignores their earlier values.
         */
        public int type;
        public int param;

        /**
         * Only type 1 changes anything here, replacing all flags with param; any pending action is
         * cleared and saved in every case.
         */
        public void apply(int type, int param) {
            if (type == 1) {
                flags = param;
            }
            this.type = 0;
            this.param = 0;
            persist();
        }
    }

    /**
     * 引擎中一个运行中任务的登记项
     */
    public static class TaskObserver {
        /**
         * Matched by task id alone.
         */
        final DownloadTask task;

        public TaskObserver(DownloadTask task) {
            this.task = task;
        }

        public boolean matches(int id) {
            return task.getId() == id;
        }

        public DownloadTask getTask() {
            return task;
        }
    }

    /**
     * 断网时下载线程把任务交到这里：任务记为因网络暂停，网络恢复后由调度（isRetryable）或业务层重新开始
     */
    public static class NetworkMonitor {
        /**
         * The thread is detached and its file closed, then the task is marked paused with the
         * scheduler flag and announced.
         */
        public void addPausedTask(DownloadTask task) {
            task.finishWorker();
            task.status = 6;
            DownloadEngine.writeValues(TaskDbMapper.toContentValues(task), true);
            TaskEventBus.getInstance().post(TaskEventBus.EVENT_EXT, task);
        }
    }
}
