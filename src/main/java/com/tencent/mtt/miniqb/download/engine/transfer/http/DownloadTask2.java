/*
 * Downloads one Segment of a DownloadTask over HTTP on a worker thread. runDownload loops over
 * attempts: it builds a Range request from the segment position, executes it and routes the status
 * to handleResponse, handleRedirect or handleHttpStatus, or an exception to handleError. The
 * handlers return true to stop or false for another attempt, bounded by retryCount and
 * redirectCount. For resumable tasks handleResponse first blocks on waitLock and checks
 * continueFlag, then streams the body into pooled DataFile buffers. Outcomes are reported as a
 * type plus statusCode through dispatchType, while pathLog and connLog collect step codes.
 */
package com.tencent.mtt.miniqb.download.engine.transfer.http;

import android.text.TextUtils;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.http.HttpConnection;
import com.evlabex.tencent.common.http.HttpFactory;
import com.evlabex.tencent.common.http.HttpRequest;
import com.evlabex.tencent.common.http.HttpResponse;
import com.evlabex.tencent.common.utils.StrUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.evlabex.tencent.task.Task;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.regex.Matcher;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 下载任务线程
 *
 */
public class DownloadTask2 extends Task implements HttpConnection.Listener {

    /**
     * Count of reads slower than one second since the last slow verdict; raised by
     * countSlowResponse and cleared by isSlowRetry when it reports slow.
     */
    private int slowResponseCount = 0;
    /**
     * Number of reconnects made because a request or read was slow while networkReady was false;
     * capped at 3 for the whole worker, and these reconnects do not raise retryCount.
     */
    private int slowRetryCount = 0;
    /**
     * Refreshed from Apn.is2gNow() at the top of every attempt; only when it is false do the
     * slow-request and slow-read reconnects apply.
     */
    private boolean networkReady = false;
    /**
     * 最大重试次数
     */
    int maxRetryCount = 5;
    /**
     * 任务id
     */
    int workerId = -1;
    /**
     * Set false by setupDownloadThread and true when the worker pauses at the end of runDownload
     * or handleResponse; read through isPaused.
     */
    boolean paused = false;
    /**
     * Status reported with each dispatchType: 0 on pause, wait or user cancel, otherwise a failure
     * code chosen by the handler that ended the attempt, for example 39 for a socket timeout or 43
     * for an unhandled HTTP status.
     */
    int statusCode = 0;
    /**
     * 重试次数
     */
    int retryCount = 0;
    /**
     * 超时时间
     */
    final int timeoutMs = 30000;
    /**
     * not used
     */
    boolean keepAlive = true;
    /**
     * 是否切换网络
     */
    boolean switchedNetwork = false;
    /**
     * Last HTTP status received, or -1 until the first response.
     */
    int responseCode = -1;
    /**
     * 重新下载
     */
    boolean forceRestart = false;
    /**
     * 错误提示
     */
    String errorMessage = "";
    /**
     * 取消
     */
    boolean cancelled = false;
    /**
     * 网络错误计数
     */
    int networkErrorCount = 0;
    /**
     * 重定向次数
     */
    int redirectCount = 0;

    /**
     * Whether the current URL host was judged invalid; it picks the connection kind passed to
     * HttpFactory and makes cancel close the connection on a separate thread.
     */
    boolean hostInvalid = false;
    /**
     * Owning download; it supplies URLs, referer, ETag and sizes, and receives progress, logs and
     * state changes from this worker.
     */
    final DownloadTask task;
    /**
     * Byte range this worker fills; its position advances through addDownloaded as data is written
     * and becomes the start of the next Range header.
     */
    Segment segment;

    // 记录日志用变量
    String pathLog = "";
    /**
     * Per-response connection log rebuilt by parseContentRange and published to the task by
     * flushConnLog or cancel with the received byte count appended.
     */
    String connLog = "";
    /**
     * Filled by parseContentRange from the response's content range; bytesReceived is instead
     * counted up by onProgress and reset for each response.
     */
    long rangeStart;
    long rangeEnd;
    long totalLength;
    long bytesReceived;


    // 路径日志中的错误码
    String errCodeUnknown = "-1";
    /**
     * Codes appended to pathLog as the worker moves through attempts. Some share a value (-21 and
     * -54), so those steps look alike in the log.
     */
    String errCodeNetwork = "-21";
    String errCodeConnect = "-41";
    String errCodeRequest = "-42";
    String errCodeRedirect = "-21";
    String errCodeRedirectUrl = "-22";
    String errCodeIoUnexpected = "-52";
    String errCodeRetryIo = "-53";
    String errCodeServerBusy = "-54";
    String errCodeServerTimeout = "-54";
    String errCodeRetryWait = "-55";
    String errCodeUnexpected = "-56";
    String errCodeRetryStart = "-30";
    String errCodeIoFail = "-31";
    String errCodeNoStorage = "-32";
    String errCodeResume = "-3";
    String errCodeCancel = "-33";
    String errCodeRange416 = "-34";
    String errCodeHttpFail = "-35";
    String errCodeReadError = "-36";
    String errCodeSwitch = "-37";
    String errCodeOpenFail = "-38";
    String errCodeRestart = "-39";
    String errCodeFileError = "-3a";
    String errCodeTooManyRetries = "-3b";
    String errCodeFlowError = "-3c";
    String errCodeRangeFix = "-3d";
    String errCodeFinish = "-3f";
    String errCodeRetryLater = "-60";
    String errCodeRetryIoFail = "-61";
    String errCodeProxy = "-62";
    String errCodeRangeEnd = "-63";
    String errCodeNoContent = "-64";
    String errCodeServiceRetry = "-65";
    String errCodeServiceFail = "-66";
    String errCodeForbidden = "-67";
    String errCodeUrlSwitch = "-68";
    String errCodeNetSwitch = "-69";
    String errCodeUnexpectedRetry = "-6a";
    String errCodeNetRetry = "-6b";
    String errCodeTooLarge = "-8a";
    String errCodeStop = "-7";

    /**
     * 下次请求等待时间
     */
    public long retryDelayMs = 100;
    /**
     * 短延时
     */
    public long shortRetryDelayMs = 2 * 1000;
    /**
     * Wall-clock time in milliseconds when runDownload last started.
     */
    public long startTime = 0;
    /**
     * 是否分段下载
     */
    public boolean resumable = false;
    /**
     * Monitor that handleResponse waits on after reporting a response to the task; continueFlag
     * should be set before notifying, since the worker reads the flag right after waking.
     */
    public Object waitLock = new Object();
    /**
     * Reset to true before each wait on waitLock; the worker skips reading the body only if it is
     * false after waking.
     */
    public boolean continueFlag = true;
    /**
     * Thread that runs execute, recorded by the thread startThread creates once it starts.
     */
    Thread workerThread = null;

    // 当前的range请求头，记录用
    String rangeHeader;

    /**
     * 调转到现在的url
     */
    String lastUrl;


    /**
     * Builds the worker's request up front, starting from the task's redirect URL when one is
     * recorded and otherwise its main URL, and registers the task as listener; runDownload sets
     * the URL again before every attempt.
     */
    protected DownloadTask2(DownloadTask downloadTask, Segment segment, int workerId) {
        setSyncRequired(true);
        this.task = downloadTask;
        this.workerId = workerId;
        this.segment = segment;
        this.responseCode = -1;
        this.httpRequest = HttpFactory.createRequest();
        new HttpRequest();
        this.httpRequest.setRequestType((byte) 104);
        String redirectUrl = this.task.getRedirectUrl();
        if(!TextUtils.isEmpty(redirectUrl)) {
            this.httpRequest.setUrl(redirectUrl);
        } else {
            this.httpRequest.setUrl(this.task.getTaskUrl());
        }

        this.addListener(this.task);
    }

    /**
     * Factory that only forwards to the constructor.
     */
    public static DownloadTask2 create(DownloadTask task, Segment segment, int workerId) {
        return new DownloadTask2(task, segment, workerId);
    }

    /**
     * Judges a read slow when it took over 3000 ms or more than three reads slower than a second
     * have piled up; a slow verdict clears the counter so counting starts over. Example: four
     * reads of 1500 ms bring slowResponseCount to 4 on the fourth, which is then reported as slow.
     */
    private boolean isSlowRetry(long elapsedMs) {
        boolean slow;
        if(this.slowResponseCount > 3 || elapsedMs > 3000L) {
            slow = true;
        } else {
            slow = false;
        }

        if(slow) {
            this.slowResponseCount = 0;
        }

        return slow;
    }

    /**
     * Counts reads over 1000 ms; the read loop calls it before isSlowRetry so the current read is
     * already included.
     */
    private void countSlowResponse(long elapsedMs) {
        if(elapsedMs > 1000L) {
            ++this.slowResponseCount;
        }

    }

    /**
     * Reports type 3 with status 0 to the task; used when the segment is already finished or the
     * body ended with complete data.
     */
    void pauseTask() {
        this.setType((byte) 3);
        this.statusCode = 0;
        this.dispatchType();
    }

    /**
     * Reports type 1 with status 0 to the task before the first request is made.
     */
    void waitTask() {
        this.setType((byte) 1);
        this.statusCode = 0;
        this.dispatchType();
    }

    /**
     * Appends the per-response byte count and hands the log to the task under the worker id, so
     * "0,999,5000,5000" becomes "0,999,5000,5000,1000" after 1000 bytes.
     */
    void flushConnLog() {
        this.connLog = this.connLog + "," + this.bytesReceived;
        this.task.setConnLog(this.getTaskId(), this.connLog);
    }


    /**
     * Main attempt loop. Every exit either reports a state through dispatchType or follows a
     * handler that already did; a continue starts a new attempt with a fresh connection, while the
     * finally block closes the previous one.
     */
    protected void runDownload() {
        this.startTime = System.currentTimeMillis();
        if(task != null) {
            // pathLog starts with the worker id, so worker 3 connecting once, reading the body and
            // ending with complete data logs "3/-41-21-3".
            this.pathLog = this.workerId + "/";
            // An already finished segment makes no request; it logs -30 and is reported as paused.
            if(!this.segment.isFinished()) {
                this.setupDownloadThread();
                this.waitTask();
                String referer = this.task.getReferer();
                this.httpRequest.setReferer(referer);
                // Without resume support any earlier partial data is discarded and the segment
                // restarts at byte 0.
                if(!this.task.isResumable()) {
                   this.segment.setPosition(0L);
                }

                // Counters are reset on each run so a restarted worker gets the full retry budget
                // again.
                this.retryCount = 0;
                this.networkErrorCount = 0;
                this.redirectCount = 0;
                // Files under 52428800 bytes (50 MiB) get 5 retries, larger ones 8.
                if(this.task.getFileSize() < 52428800L) {
                    this.maxRetryCount = 5;
                } else {
                    this.maxRetryCount = 8;
                }

                while(true) {
                    this.networkReady = Apn.is2gNow();
                    this.statusCode = 0;
                    // Retries beyond the limit fail with status 17, except while forceRestart is
                    // set, when this limit is not applied.
                    if(this.retryCount > this.maxRetryCount && !this.forceRestart) {
                        this.appendLog(this.errCodeTooManyRetries);
                        this.failWithStatus(17);
                        return;
                    }

                    // More than 8 redirects fail with status 14; handleError and handleHttpStatus
                    // set redirectCount back to 0 when they switch to the backup URL.
                    if(this.redirectCount > 8) {
                        this.appendLog(this.errCodeFlowError);
                        this.failWithStatus(14);
                        return;
                    }

                    // The URL is reapplied every attempt from the task, so redirects and backup
                    // switches last only through the task's redirect URL; pathLog gets -42 for a
                    // redirect URL and -41 for the main one.
                    String redirectUrl = this.task.getRedirectUrl();
                    if(!TextUtils.isEmpty(redirectUrl)) {
                        this.appendLog(errCodeRequest);
                        this.httpRequest.setUrl(redirectUrl);
                    } else {
                        this.appendLog(errCodeConnect);
                        this.httpRequest.setUrl(this.task.getTaskUrl());
                    }

                    boolean invalidHost = false;

                    // Parse failures here are ignored and leave invalidHost false and the URL
                    // unchanged.
                    try {
                        URL url = new URL(this.httpRequest.getUrl());
                        String hostName = url.getHost();
                        if(!TextUtils.isEmpty(hostName) && hostName.contains("_") && hostName.contains(" ")) {
                            invalidHost = true;
                        }

                        String tmpHttpRequestUrl = this.httpRequest.getUrl();
                        if(!TextUtils.isEmpty(tmpHttpRequestUrl) && tmpHttpRequestUrl.contains(" ")) {
                            tmpHttpRequestUrl = URLEncoder.encode(tmpHttpRequestUrl, "utf-8");
                            tmpHttpRequestUrl = tmpHttpRequestUrl.replaceAll("\\+", "%20");
                            tmpHttpRequestUrl = tmpHttpRequestUrl.replaceAll("%3A", ":");
                            tmpHttpRequestUrl = tmpHttpRequestUrl.replaceAll("%2F", "/");
                            this.httpRequest.setUrl(tmpHttpRequestUrl);
                        }
                    } catch (Exception ignored) {
                        ;
                    }

                    this.hostInvalid = invalidHost;
                    // A new connection is made for every attempt and given the 30-second timeout.
                    this.httpConnection = HttpFactory.createConnection(1, invalidHost ? 1 : 0);
                    this.httpConnection.setTimeout(timeoutMs);

                    boolean stop = false;
                    HttpResponse response;
                    try {
                        // A reset or forced restart drops the header and rewinds to 0; an open
                        // range (end -1) asks from the position on, e.g. "bytes=1000-"; a bounded
                        // one asks for position through end, e.g. "bytes=1000-1999".
                        if(this.isRangeReset() || this.forceRestart) {
                            this.httpRequest.removeHeader("Range");
                            this.segment.setPosition(0L);
                        } else if(-1L == this.segment.getRangeEnd()) {
                            this.rangeHeader = "bytes=" + this.segment.getPosition() + "-";
                            this.httpRequest.addHeader("Range", this.rangeHeader);
                        } else {
                            this.rangeHeader = "bytes=" + this.segment.getPosition() + "-" + this.segment.getRangeEnd();
                            this.httpRequest.addHeader("Range", this.rangeHeader);
                        }

                        if(this.task.isPostRequest()) {
                            this.httpRequest.setMethod((byte) 1);
                            this.httpRequest.setPostData(this.task.getPostData());
                        }

                        // From the third attempt on, a missing referer is filled with the task
                        // URL.
                        if(this.retryCount > 1) {
                            if(TextUtils.isEmpty(referer)) {
                                referer = this.task.getTaskUrl();
                            }

                            this.httpRequest.setReferer(referer);
                        }

                        long requestStart = System.currentTimeMillis();
                        response = this.httpConnection.execute(this.httpRequest);
                        long requestMs = System.currentTimeMillis() - requestStart;
                        // A request slower than a second while networkReady is false triggers up
                        // to three reconnects to the main URL, dropping the redirect URL; these do
                        // not raise retryCount.
                        if(!this.networkReady && requestMs > 1000L && this.slowRetryCount < 3) {
                            ++this.slowRetryCount;
                            this.closeConnection();
                            this.task.setRedirectUrl(null);
                            continue;
                        }

                        this.setHttpResponse(response);
                        int responseCode = response.getStatusCode();
                        if(responseCode == 413) {
                            this.appendLog(errCodeTooLarge);
                        }

                        this.responseCode = responseCode;
                        // If the worker was cancelled or finished while the request was in flight,
                        // it reports finish and stops.
                        if(this.finished) {
                            this.closeConnection();
                            this.finishTask();
                            return;
                        }

                        // 200 and 206 go to handleResponse, 300 to 307 to handleRedirect, whose
                        // result is ignored so a new attempt always follows, and every other
                        // status to handleHttpStatus; a true result from a handler ends the run.
                        if(responseCode != 200 && responseCode != 206) {
                            if(responseCode < 300 || responseCode > 307) {
                                if(this.handleHttpStatus(response)) {
                                    return;
                                }
                                continue;
                            }

                            this.handleRedirect(response);
                            continue;
                        }

                        if(!this.handleResponse(response)) {
                            continue;
                        }

                        return;
                    } catch (Error error) {
                        try {
                            this.errorMessage = error.toString();
                            StackTraceElement[] stackTrace = error.getStackTrace();
                            int frameCount = stackTrace.length;

                            for(int i = 0; i < frameCount; ++i) {
                                StackTraceElement frame = stackTrace[i];
                                this.errorMessage = this.errorMessage + frame.toString();
                            }
                        } catch (NullPointerException ignored) {
                            ;
                        }

                        this.closeConnection();
                        this.failWithStatus(15);
                        this.appendLog(this.errCodeReadError);
                        return;
                    } catch (Exception e) {
                        stop = this.handleError(e);
                    } finally {
                        // Runs on continue and return too, so each attempt's connection is closed
                        // before the next begins.
                        this.closeConnection();
                    }

                    if(stop) {
                        return;
                    }
                }
            } else {
                this.appendLog(this.errCodeRetryStart);
                this.setPaused(true);
                this.pauseTask();
            }
        }

    }

    /**
     * Calls the base class dispatchType directly, so the cancelled check in the override below
     * does not apply.
     */
    public void releaseTask() {
        super.dispatchType();
    }


    /**
     * Asks the task whether the next request must drop its Range header and start from 0.
     */
    protected boolean isRangeReset() {
        return this.task.shouldResetRange();
    }

    /**
     * Reports type 5 with status 8; used when the server ETag no longer matches the task's.
     */
    void cancelByFlow() {
        this.statusCode = 8;
        this.setType((byte) 5);
        this.dispatchType();
    }

    /**
     * Logs -33, records the message and reports type 6 with status 0; if cancelled is already
     * true, dispatchType does not pass this on to the task.
     */
    void cancelByUser() {
        this.appendLog(this.errCodeCancel);
        this.errorMessage = "CancleByUser";
        this.statusCode = 0;
        this.setType((byte) 6);
        this.dispatchType();
    }

    /**
     * Logs -3f and reports type 6 without touching statusCode.
     */
    void finishTask() {
        this.appendLog(this.errCodeFinish);
        this.setType((byte) 6);
        this.dispatchType();
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Always false, so cancel always publishes the log and cancels.
     */
    public boolean isSkipped() {
        return false;
    }

    public String getPathLog() {
        return this.pathLog;
    }

    /**
     * Synchronized, so two calls on the same worker run one after another.
     */
    @Override
    public synchronized void execute() {
        this.runDownload();
    }

    @Override
    public void onProgress(int byteCount) {
        this.bytesReceived += byteCount;
        this.task.addDownloadedBytes(this.task.getId(), byteCount);
    }

    /**
     * Sleeps, then counts one retry; an interrupt only cuts the sleep short and the retry is still
     * counted.
     */
    void waitRetry(long delayMs) {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException ignored) {
            ;
        }

        ++this.retryCount;
    }

    /**
     * Codes are concatenated without separators, e.g. "3/" + "-41" + "-55" gives "3/-41-55".
     */
    void appendLog(String code) {
        this.pathLog = this.pathLog + code;
    }

    /**
     * Decides what follows a failed request, returning true to stop runDownload or false to try
     * again. While retries remain, unless the task treats timeouts as fatal and this is a socket
     * timeout, it waits a doubling delay, counts a retry and tries again, switching to a differing
     * backup URL. Past that, some cases still get limited extra retries; otherwise the exception
     * is mapped to a status and reported as type 5 or handed to the network monitor.
     */
    boolean handleError(Exception e) {
        boolean stop = true;
        // A cancelled worker stops without reporting anything.
        if(!this.cancelled) {
            this.errorMessage = e.toString();
            if(this.finished) {
                this.closeConnection();
                this.finishTask();
            } else if(this.retryCount < this.maxRetryCount && (!this.task.isTimeoutFatal() || !(e instanceof SocketTimeoutException))) {
                this.appendLog(this.errCodeRetryWait);
                // From the starting delay of 100 ms, successive waits are 200, 400, 800 ms and so
                // on, shared with every other caller of nextRetryDelay.
                long delayMs = this.nextRetryDelay();
                this.waitRetry(delayMs);
                if(this.finished) {
                    this.closeConnection();
                    this.finishTask();
                } else {
                    // Backup switching happens only while connected; otherwise the attempt simply
                    // repeats.
                    if(Apn.isConnected()) {
                        String backupUrl = this.task.getBackupUrl();
                        String currentUrl = this.httpRequest.getUrl();
                        // Switches to the backup URL when it differs from the current one,
                        // storing it as the redirect URL and clearing the redirect count.
                        if(!TextUtils.isEmpty(backupUrl) && !backupUrl.equalsIgnoreCase(currentUrl)) {
                            this.appendLog(this.errCodeUrlSwitch);
                            this.httpRequest.setUrl(backupUrl);
                            this.task.setRedirectUrl(backupUrl);
                            this.redirectCount = 0;
                            return false;
                        }

                        if(this.task.shouldResetRange() && this.retryCount == 1 && e instanceof SocketTimeoutException) {
                            ;
                        }
                    }

                    this.appendLog(this.errCodeNetSwitch);
                    stop = false;
                }
            } else {
                // The fallback below applies when the task is not resumable, the device is
                // offline, the range must be reset, or a network switch was already seen; a
                // resumable, connected task that has not switched yet gets status 44 and sets
                // switchedNetwork, so a second such failure takes this branch.
                if(!this.resumable || !Apn.isConnected() || this.task.shouldResetRange() || this.switchedNetwork) {
                    // Connected IOExceptions whose message contains "unexpected" retry without
                    // raising retryCount, but each one doubles the delay.
                    if(e instanceof IOException && Apn.isConnected() && this.errorMessage.contains("unexpected")) {
                        this.appendLog(this.errCodeUnexpected);

                        try {
                            Thread.sleep(this.nextRetryDelay());
                        } catch (InterruptedException ignored) {
                            ;
                        }

                        this.errorMessage = "";
                        if(this.finished) {
                            this.closeConnection();
                            this.finishTask();
                            return stop;
                        } else {
                            this.appendLog(this.errCodeUnexpectedRetry);
                            return false;
                        }
                    }

                    // Offline failures get two extra 2-second waits, tracked in networkErrorCount,
                    // before giving up; these do not raise retryCount.
                    if(!Apn.isConnected() && this.networkErrorCount < 2) {
                        ++this.networkErrorCount;

                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException ignored) {
                            ;
                        }

                        if(this.finished) {
                            this.closeConnection();
                            this.finishTask();
                            return stop;
                        } else {
                            this.appendLog(this.errCodeNetRetry);
                            return false;
                        }
                    }

                    // Maps the exception: 42 by default, 39 SocketTimeoutException, 36
                    // ConnectException, 37 ConnectTimeoutException, 40 PortUnreachableException or
                    // NoRouteToHostException, 34 UnknownHostException, 35 MalformedURLException;
                    // isRetryableError treats all of these as retryable.
                    this.appendLog(this.errCodeOpenFail);
                    this.statusCode = 42;
                    if(e instanceof SocketTimeoutException) {
                        this.statusCode = 39;
                    } else if(e instanceof ConnectException) {
                        this.statusCode = 36;
                    } else if(e instanceof ConnectTimeoutException) {
                        this.statusCode = 37;
                    } else if(!(e instanceof PortUnreachableException) && !(e instanceof NoRouteToHostException)) {
                        if(e instanceof UnknownHostException) {
                            this.statusCode = 34;
                        } else if(e instanceof MalformedURLException) {
                            this.statusCode = 35;
                        }
                    } else {
                        this.statusCode = 40;
                    }
                } else {
                    this.statusCode = 44;
                    this.switchedNetwork = true;
                    this.appendLog(this.errCodeSwitch);
                }

                this.closeConnection();
                // When still connected, or when the task is already network-paused, the worker
                // reports type 5; otherwise it marks the task network-paused, registers it with
                // the shared network monitor and reports without changing the type.
                if(Apn.isConnected() || this.task.isNetworkPaused()) {
                    this.setType((byte) 5);
                } else {
                    this.task.setNetworkPaused(true, true);
                    DownloadTask.networkMonitor.addPausedTask(this.task);
                }

                this.dispatchType();
            }
        }

        return stop;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Handles a 200 or 206 response, returning true to stop runDownload or false to try again. It
     * logs the content range, checks the ETag or asks the task whether to continue, then copies
     * the body into pooled DataFile buffers written to the segment's file until the stream ends,
     * the range is full or the worker is cancelled. IOExceptions get retry and status rules like
     * handleError's. After the body it reports finish, a failure with status 27, or a pause.
     */
    boolean handleResponse(HttpResponse response) {
        this.parseContentRange(response);
        // Without resume support an ETag change is reported to the task and the worker is
        // cancelled by flow; a missing ETag on either side skips the check.
        if(!this.resumable) {
            String taskETag = this.task.getETag();
            String responseETag = response.getETag();
            if(!TextUtils.isEmpty(taskETag) && !TextUtils.isEmpty(responseETag) && !taskETag.equals(responseETag)) {
                this.task.onETagChanged(responseETag, true);
                this.closeConnection();
                this.cancelByFlow();
                this.flushConnLog();
                return true;
            }
        } else {
            if(this.forceRestart) {
                this.appendLog(this.errCodeRestart);
                this.task.setForceRestart(true);
            }

            if(this.cancelled) {
                this.appendLog(this.errCodeStop);
                this.flushConnLog();
                return true;
            }

            // The task sees each response and this thread blocks until waitLock is notified; no
            // timeout is set, so it stays here until notified or interrupted.
            String url = this.getUrl();
            this.continueFlag = true;
            this.task.onWorkerResponse(this.task.getId(), url, response);
            // 等待任务通知是否继续下载
            synchronized (this.waitLock) {
                try {
                    this.waitLock.wait();
                } catch (InterruptedException ignored) {
                    ;
                }
            }

            if(!this.continueFlag) {
                this.closeConnection();
                this.flushConnLog();
                return true;
            }
        }

        try {
            HttpConnection connection = response.getConnection();
            // A response without a connection counts as a failed attempt and is retried.
            if(connection == null) {
                this.flushConnLog();
                return false;
            }

            // A pause or other operation set on the task meanwhile is kept.
            if(this.task.getStatus() <= 2) {
                this.task.setStatus((byte) 2);
            }
            // rangeDone marks a read that ran past the bounded range end; maxReadLength limits
            // each read and shrinks near the end.
            boolean rangeDone = false;
            int maxReadLength = DataFile.Buffer.SIZE;
            this.appendLog(this.errCodeRedirect);
            while(true) {
                if(this.cancelled) {
                    this.appendLog(this.errCodeStop);
                    this.closeConnection();
                    this.flushConnLog();
                    return true;
                }

                if(!this.finished) {
                    DataFile.Buffer buffer;
                    // Polls the DataFile pool until it hands out a buffer.
                    for(buffer = DataFile.obtainBuffer(); buffer == null; buffer = DataFile.obtainBuffer()) {
                        if(this.finished) {
                            this.closeConnection();
                            break;
                        }
                    }

                    buffer.segmentId = this.segment.id;
                    if(!this.finished) {
                        long readStart = System.currentTimeMillis();
                        // Reads into the buffer starting at its current length, passing this
                        // worker as the listener that receives onProgress.
                        int bytesRead = connection.read(buffer.data, buffer.length, maxReadLength, this);
                        long readMs = System.currentTimeMillis() - readStart;
                        this.countSlowResponse(readMs);
                        // A slow read while networkReady is false drops the response and returns
                        // false for a fresh attempt on the main URL, at most three times per
                        // worker.
                        if(!this.networkReady && this.isSlowRetry(readMs) && this.slowRetryCount < 3) {
                            ++this.slowRetryCount;
                            this.closeConnection();
                            this.task.setRedirectUrl(null);
                            return false;
                        }

                        // A negative count means the stream ended; if a bounded range is still
                        // short, the position and range start are noted in connLog.
                        if(bytesRead < 0) {
                            if(this.segment.getPosition() < this.segment.getRangeEnd() && this.segment.getRangeEnd() != -1L) {
                                this.connLog = this.connLog + ",cry(" + this.segment.getPosition() + "|" + this.segment.getRangeStart() + ")";
                            }

                            this.closeConnection();
                            DataFile.recycleBuffer(buffer);
                        } else {
                            buffer.length = bytesRead;
                            // Tags the buffer with task id, worker id and the file offset it
                            // belongs at, which is the segment position before this write.
                            buffer.setSource(this.task.getId(), this.workerId, this.segment.getPosition());
                            if(this.finished) {
                                this.closeConnection();
                                DataFile.recycleBuffer(buffer);
                            } else {
                                // Trims a read that overshoots a bounded range. For example, with
                                // position 900, rangeEnd 999 and 200 bytes read, 1100 > 1000, so
                                // bytesRead becomes 200 - (1100 - 999 - 1) = 100. Only those 100 bytes
                                // are counted, and rangeDone ends the loop after this write.
                                if(this.segment.getRangeEnd() != -1L) {
                                    if(this.segment.getPosition() + bytesRead > this.segment.getRangeEnd() + 1L) {
                                        rangeDone = true;
                                        bytesRead = (int) (bytesRead - (this.segment.getPosition() + bytesRead - this.segment.getRangeEnd() - 1L));
                                    }

                                    this.getSegment().getFile().write(buffer);
                                    this.segment.addDownloaded(bytesRead);
                                    // After the write the read size shrinks to what is left: with
                                    // rangeEnd 999 and position 900, remaining is 100, so the next
                                    // read asks for at most 100 bytes.
                                    long remaining = this.segment.getRangeEnd() - this.segment.getPosition() + 1L;
                                    if(remaining > 0L && remaining < DataFile.Buffer.SIZE) {
                                        maxReadLength = (int) remaining;
                                    }
                                } else {
                                    maxReadLength = DataFile.Buffer.SIZE;
                                    this.getSegment().getFile().write(buffer);
                                    this.segment.addDownloaded(bytesRead);
                                }

                                // Passing the end of a bounded range closes the connection;
                                // otherwise reading continues unless rangeDone was set.
                                if(this.segment.getPosition() > this.segment.getRangeEnd() && this.segment.getRangeEnd() != -1L) {
                                    this.closeConnection();
                                } else {
                                    if(!rangeDone) {
                                        if(this.cancelled) {
                                            this.appendLog(this.errCodeStop);
                                        }
                                        continue;
                                    }

                                    this.closeConnection();
                                }
                            }
                        }
                    } else {
                        this.closeConnection();
                        DataFile.recycleBuffer(buffer);
                    }
                } else {
                    this.closeConnection();
                }

                // Every path that leaves the read loop closes the response's connection and falls
                // through to the completion checks below.
                connection.close();
                break;
            }
        } catch (IOException e) {
            if(this.cancelled) {
                this.appendLog(this.errCodeStop);
                this.flushConnLog();
                return true;
            } else {
                this.errorMessage = e.toString();
                // Socket timeouts and socket errors while connected retry at once with one retry
                // counted, without waiting.
                if((e instanceof SocketTimeoutException || e instanceof SocketException) && Apn.isConnected() && this.retryCount < this.maxRetryCount) {
                    ++this.retryCount;
                    this.appendLog(this.errCodeRetryLater);
                    this.flushConnLog();
                    return false;
                } else {
                    this.statusCode = 3;
                    // statusCode was just set to 3, so only the connection and message checks
                    // matter: an "unexpected" message while connected retries after the doubling
                    // delay without counting a retry.
                    if(e instanceof IOException && this.statusCode == 3 && Apn.isConnected() && this.errorMessage.contains("unexpected")) {
                        this.appendLog(this.errCodeIoUnexpected);

                        try {
                            Thread.sleep(this.nextRetryDelay());
                        } catch (InterruptedException ignored) {
                            ;
                        }

                        this.errorMessage = "";
                        if(this.finished) {
                            this.closeConnection();
                            this.finishTask();
                            this.flushConnLog();
                            return true;
                        } else {
                            this.appendLog(this.errCodeRetryIoFail);
                            this.flushConnLog();
                            return false;
                        }
                    } else if(!Apn.isConnected() && this.networkErrorCount < 2) {
                        this.appendLog(this.errCodeRetryIo);
                        ++this.networkErrorCount;

                        try {
                            Thread.sleep(this.shortRetryDelayMs);
                        } catch (InterruptedException ignored) {
                            ;
                        }

                        if(this.finished) {
                            this.closeConnection();
                            this.finishTask();
                            this.flushConnLog();
                            return true;
                        } else {
                            this.flushConnLog();
                            return false;
                        }
                    } else {
                        // Otherwise the status is mapped as in handleError, keeping the 3 set
                        // above by default, and the run ends with type 5.
                        this.closeConnection();
                        if(e instanceof SocketTimeoutException) {
                            this.statusCode = 39;
                        } else if(e instanceof ConnectException) {
                            this.statusCode = 36;
                        } else if(e instanceof ConnectTimeoutException) {
                            this.statusCode = 37;
                        } else if(!(e instanceof PortUnreachableException) && !(e instanceof NoRouteToHostException)) {
                            if(e instanceof UnknownHostException) {
                                this.statusCode = 34;
                            } else if(e instanceof MalformedURLException) {
                                this.statusCode = 35;
                            }
                        } else {
                            this.statusCode = 40;
                        }

                        this.setType((byte) 5);
                        this.appendLog(this.errCodeIoFail);
                        this.dispatchType();
                        this.flushConnLog();
                        return true;
                    }
                }
            }
        }

        // A finished worker reports finish; if the task's data is not complete the segment is
        // rewound to 0 and fails with status 27; otherwise the worker marks itself paused and
        // reports type 3.
        if(this.finished) {
            this.closeConnection();
            this.finishTask();
            this.flushConnLog();
            return true;
        } else if(!this.task.isDataComplete()) {
            this.appendLog(this.errCodeNoStorage);
            this.closeConnection();
            this.segment.setPosition(0L);
            this.failWithStatus(27);
            this.flushConnLog();
            return true;
        } else {
            this.appendLog(this.errCodeResume);
            this.setPaused(true);
            this.flushConnLog();
            this.pauseTask();
            return true;
        }
    }

    /**
     * Current request URL, which may be a redirect or backup URL.
     */
    @Override
    public String getUrl() {
        return this.httpRequest.getUrl();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Resolves Location against the current URL and normalizes both; if resolution gives nothing
     * or points back at the same URL, ignoring case, the raw Location is used. The result is
     * stored as lastUrl and as the task's redirect URL, which runDownload reads at the next
     * attempt, and redirectCount rises. An empty Location changes nothing. Always returns false.
     */
    boolean handleRedirect(HttpResponse response) {
        this.appendLog(this.errCodeRedirectUrl);
        String location = response.getLocation();
        if(!TextUtils.isEmpty(location)) {
            String currentUrl = this.httpRequest.getUrl();
            String resolvedUrl = UrlUtils.normalizeUrl(UrlUtils.resolveUrl(currentUrl, location));
            String normalizedCurrentUrl = UrlUtils.normalizeUrl(currentUrl);
            if(TextUtils.isEmpty(resolvedUrl) || resolvedUrl.equalsIgnoreCase(normalizedCurrentUrl)) {
                this.httpRequest.setUrl(location);
            } else {
                this.httpRequest.setUrl(resolvedUrl);
            }

            this.lastUrl = this.httpRequest.getUrl();
            this.task.setRedirectUrl(this.lastUrl);
            ++this.redirectCount;
        }
        return false;
    }

    /**
     * Runs at most once until setupDownloadThread clears finished. It publishes connLog with a
     * trailing C after the byte count and cancels by user. When the type is 1 or 2, cancelled is
     * set first, which stops the read loops and mutes dispatchType, and the connection is closed
     * on a separate thread on SDK 19 or later or for an invalid host, falling back to closing here
     * if that thread cannot be created for lack of memory.
     */
    @Override
    public void cancel() {
        if(!this.finished) {
            this.finished = true;
            if(!this.isSkipped()) {
                if(!TextUtils.isEmpty(this.connLog)) {
                    this.connLog = this.connLog + "," + this.bytesReceived + "C";
                    this.task.setConnLog(this.getTaskId(), this.connLog);
                    this.connLog = "";
                }

                if(this.getType() != 1 && this.getType() != 2) {
                    this.cancelByUser();
                } else {
                    this.cancelled = true;
                    this.cancelByUser();
                    if(DeviceUtils.getSdkVersion() >= 19 || this.hostInvalid) {
                        try {
                            (new Thread() {
                                @Override
                                public void run() {
                                    DownloadTask2.this.closeConnection();
                                }
                            }).start();
                        } catch (OutOfMemoryError oom) {
                            this.closeConnection();
                        }
                    } else {
                        this.closeConnection();
                    }
                }
            }
        }

    }

    /**
     * Handles every response not 200, 206 or 300 to 307, returning true to stop runDownload after
     * reporting, or false to try again.
     */
    boolean handleHttpStatus(HttpResponse response) {
        int responseCode = response.getStatusCode();
        String backupUrl = this.task.getBackupUrl();
        String currentUrl = this.httpRequest.getUrl();
        // A differing backup URL is tried next: on 403 it becomes the task's redirect URL with the
        // redirect count reset and, for resumable tasks, forceRestart set; other statuses clear
        // the redirect URL and go on to the checks below.
        if(!TextUtils.isEmpty(backupUrl) && !backupUrl.equalsIgnoreCase(currentUrl)) {
            this.appendLog(this.errCodeProxy);
            this.httpRequest.setUrl(backupUrl);
            this.task.setRedirectUrl(null);
            if(responseCode == 403) {
                if(this.resumable && !this.forceRestart) {
                    this.forceRestart = true;
                }

                this.task.setRedirectUrl(backupUrl);
                this.redirectCount = 0;
                return false;
            }
        }

        // A 416 on a non-resumable task ends the worker if a redirect URL was in use; otherwise a
        // range end at or past the known content length is clamped and retried, e.g. content
        // length 1000 and range end 1500 give 999.
        if(responseCode == 416 && !this.resumable) {
            String redirectUrl = this.task.getRedirectUrl();
            if(!TextUtils.isEmpty(redirectUrl)) {
                this.closeConnection();
                this.task.setRedirectUrl(null);
                this.statusCode = 18;
                this.finishTask();
                return true;
            }

            //这里需要考虑文件被截短的情况
            long contentLength = this.task.getContentLength();

            if(contentLength > 0L && this.segment.getRangeEnd() >= contentLength) {
                this.segment.setRangeEnd(contentLength - 1L);
                this.appendLog(this.errCodeRangeEnd);
                return false;
            }
            // Otherwise a finished segment is reported as type 3 with status 0, an unfinished one
            // as type 5 with status 6, and the Range header sent is logged.
            if(this.segment.isFinished()) {
                this.setType((byte) 3);
                this.statusCode = 0;
            } else {
                this.statusCode = 6;
                this.setType((byte) 5);
            }

            this.appendLog(this.errCodeRangeFix);
            this.appendLog("-" + this.rangeHeader);
        } else if(responseCode != 403 && responseCode != 416 && responseCode != 406 || !this.resumable) {
            // 202 retries at once without counting a retry.
            if(responseCode == 202) {
                this.appendLog(this.errCodeNoContent);
                return false;
            }

            // 503 waits for the server's Retry-After when it is positive, else the doubling delay,
            // and counts a retry.
            if(this.retryCount < this.maxRetryCount && responseCode == 503) {
                this.appendLog(this.errCodeServerBusy);
                long delayMs = response.getRetryAfter();
                if(delayMs <= 0L) {
                    delayMs = this.nextRetryDelay();
                }

                this.waitRetry(delayMs);
                if(this.finished) {
                    this.closeConnection();
                    this.finishTask();
                    return true;
                }

                this.appendLog(this.errCodeServiceRetry);
                return false;
            }

            // 408, 502 and 504 wait the doubling delay and count a retry.
            if(this.retryCount < this.maxRetryCount && (responseCode == 408 || responseCode == 504 || responseCode == 502 || responseCode == 408)) {
                this.appendLog(this.errCodeServerTimeout);
                long delayMs = this.nextRetryDelay();
                this.waitRetry(delayMs);
                if(this.finished) {
                    this.closeConnection();
                    this.finishTask();
                    return true;
                }

                this.appendLog(this.errCodeServiceFail);
                return false;
            }

            // With no known content length, one forced restart is tried for any status but 410;
            // once forceRestart is set this check no longer passes, and runDownload stops applying
            // its retry limit.
            if(this.task.getContentLength() <= 0L && !this.forceRestart && responseCode != 410) {
                this.forceRestart = true;
                this.appendLog(this.errCodeForbidden);
                return false;
            }

            // Anything else fails with status 43 and logs the code, e.g. "-35(404)".
            this.statusCode = 43;
            this.setType((byte) 5);
            this.appendLog(this.errCodeHttpFail);
            this.appendLog("(" + responseCode + ")");
        } else {
            this.statusCode = 10;
            this.setType((byte) 5);
            this.appendLog(this.errCodeRange416);
        }

        this.closeConnection();
        this.dispatchType();
        return true;

    }

    /**
     * Reports a type 5 failure with the given status.
     */
    void failWithStatus(int status) {
        this.statusCode = status;
        this.setType((byte) 5);
        this.dispatchType();
    }

    /**
     * Clears the per-response log fields, then fills rangeStart, rangeEnd and totalLength from the
     * first three groups of DownloadTask.CONTENT_RANGE_PATTERN matched in the response's content
     * range, with 0 as the parse fallback. connLog becomes start,end,total,fileSize, e.g.
     * "0,999,5000,5000", prefixed with a marker when a non-zero total differs from the task's file
     * size; "NC" means no match and "ND" no header.
     */
    protected void parseContentRange(HttpResponse response) {
        this.connLog = "";
        this.totalLength = 0L;
        this.rangeEnd =0L;
        this.rangeStart = 0L;
        this.bytesReceived = 0L;
        String range = response.getContentRange();
        if(range != null) {

            Matcher matcher = DownloadTask.CONTENT_RANGE_PATTERN.matcher(range);
            if(matcher.find()) {
                this.rangeStart = StrUtils.parseLong(matcher.group(1), 0L);
                this.rangeEnd = StrUtils.parseLong(matcher.group(2), 0L);
                this.totalLength = StrUtils.parseLong(matcher.group(3), 0L);
                if(this.totalLength != 0L && this.totalLength != this.task.getFileSize()) {
                    this.connLog = "FUCK";
                }

                this.connLog = this.connLog + this.rangeStart + "," + this.rangeEnd + "," + this.totalLength + "," + this.task.getFileSize();
            } else {
                this.connLog = "NC";
            }
        } else {
            this.connLog = "ND";
        }
    }

    /**
     * Forwards every state change to the task unless the worker is cancelled.
     */
    @Override
    public void dispatchType() {
        if(!this.cancelled) {
            this.task.onWorkerStateChanged(this);
        }

    }

    public Segment getSegment() {
        return this.segment;
    }

    /**
     * Doubles the shared delay and returns it, so 100 ms gives 200, 400, 800 ms on successive
     * calls; nothing in this class resets it.
     */
    public long nextRetryDelay() {
        this.retryDelayMs *= 2L;
        return this.retryDelayMs;
    }

    public DataFile getFileInfo() {
        return this.getSegment().getFile();
    }

    /**
     * True once any bytes of the segment were downloaded.
     */
    public boolean hasDownloaded() {
        return this.segment.getDownloadedLength() != 0L;
    }

    public boolean isForceRestart() {
        return this.forceRestart;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * True for the statuses set by the exception mappings in handleError and handleResponse (3,
     * 34, 35, 36, 37, 39, 40, 42); 44 and the HTTP-based statuses count as not retryable.
     */
    public boolean isRetryableError() {
        return this.statusCode == 3 || this.statusCode == 42 || this.statusCode == 39 || this.statusCode == 36 || this.statusCode == 37 || this.statusCode == 40 || this.statusCode == 34 || this.statusCode == 35;
    }

    /**
     * Returns the worker id, which the task uses as the key for this worker's connection log.
     */
    public int getTaskId() {
        return this.workerId;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    /**
     * Bytes left in the range, both ends included: rangeEnd 1999 and position 1500 give 500. For
     * an open range (end -1) the result is minus the position.
     */
    public long getRemainingBytes() {
        return this.segment.getRangeEnd() - this.segment.getPosition() + 1L;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }


    /**
     * Runs execute on a new thread that records itself as workerThread and is named "downloader:"
     * plus the worker id, e.g. "downloader:3".
     */
    public void startThread() {
        Thread tmpThread = new Thread() {
            @Override
            public void run() {
                DownloadTask2.this.workerThread = Thread.currentThread();
                DownloadTask2.this.workerThread.setName("downloader:" + DownloadTask2.this.workerId);
                DownloadTask2.this.execute();
            }
        };
        tmpThread.start();
    }


    /**
     * Last URL reached through a redirect, or null if none happened.
     */
    public String getLastUrl() {
        return this.lastUrl;
    }

    /**
     * Runs on the download thread: priority 5 (normal) for high-priority tasks and 1 (minimum)
     * otherwise, then clears paused, statusCode and finished so the finished checks in runDownload
     * and handleResponse start from false.
     */
    protected void setupDownloadThread() {
        if(this.task.isHighPriority()) {
            Thread.currentThread().setPriority(5);
        } else {
            Thread.currentThread().setPriority(1);
        }
        this.setPaused(false);
        this.statusCode = 0;
        this.finished = false;
    }
}
