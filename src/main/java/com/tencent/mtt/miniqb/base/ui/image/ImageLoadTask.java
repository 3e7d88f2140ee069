/*
 * Downloads a URL into memory as a Task. execute sends the request, retries failed attempts and
 * follows redirects, then reads the body into a byte array that getResponseData returns. Progress
 * and outcome are reported by setting the inherited type field and calling dispatchType.
 * dispatchType maps done (3) and failed (5) to its own notifications and passes any other type to
 * the superclass. cancel and execute share the inherited finished flag: once cancel sets it,
 * execute stops at its next check and reports failure. The same loop flag drives both retries and
 * redirects, so each pass starts with a fresh connection.
 */
package com.tencent.mtt.miniqb.base.ui.image;

import com.evlabex.tencent.common.http.HttpConnection;
import com.evlabex.tencent.common.http.HttpFactory;
import com.evlabex.tencent.common.http.HttpResponse;
import com.evlabex.tencent.task.Task;
import com.evlabex.tencent.task.TaskListener;
import com.evlabex.tencent.common.utils.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ImageLoadTask extends Task {
    /**
     * Redirect hops allowed per execute. A redirect response that arrives after six hops falls
     * through with no connection and ends as failure.
     */
    private static int MAX_REDIRECTS = 6;
    /**
     * Retries after the first attempt, so a failing request is sent at most three times. Redirect
     * hops do not count toward this limit.
     */
    private static int MAX_RETRIES = 2;
    /**
     * Retry window in ms, measured from the start of execute. Once 30000 ms have passed, no
     * further retry is made even if MAX_RETRIES has not been reached.
     */
    private static int TIMEOUT_MS = 30000;

    private long contentLength2 = 0L;
    /**
     * Running total of body bytes read. execute adds to it and never resets it.
     */
    private long bytesRead = 0L;
    private int state = 1;
    private String url;
    /**
     * Time of the last progress dispatch. Because it starts at 0, the first chunk read always
     * dispatches progress.
     */
    private long lastProgressTime;
    public Object tag;
    private byte[] responseBytes;
    /**
     * Milliseconds from the start of execute to the end of the read.
     */
    private int elapsedTime;

    public ImageLoadTask(String url, TaskListener listener) {
        this(url, listener, false);
    }

    public ImageLoadTask(String url, TaskListener listener, boolean isPage) {
        this(url, listener, isPage, null, (byte) 0);
    }

    /**
     * The header becomes the request etag only for non-page requests. The public constructors pass
     * null as the header and 0 as the method.
     */
    private ImageLoadTask(String url, TaskListener listener, boolean isPage, String header, byte method) {
        status = -1;
        this.url = url;
        httpRequest = HttpFactory.createRequest();
        httpRequest.setUrl(url);
        httpRequest.setMethod(method);
        httpRequest.cacheable = isPage;
        if (!isPage) {
            httpRequest.setEtag(header);
        }

        addListener(listener);
    }

    @Override
    public void execute() {
        boolean needFollowRedirect = true;
        long beginTime = System.currentTimeMillis();
        int retryCount = 0;
        int redirectCount = 0;

        while (needFollowRedirect) {
            needFollowRedirect = false;
            // Drops any connection left from the previous pass before a retry or redirect opens a
            // new one.
            closeConnection();

            // A redirect can lead to a non-http URL. That ends the task as failed (type 5) without
            // sending anything.
            if (!UrlUtils.isHttpUrl(httpRequest.getUrl())) {
                type = 5;
                dispatchType();
                return;
            }

            httpConnection = HttpFactory.createConnection(1, 0);
            removeFlags(4);
            HttpResponse response = null;
            int errorCode = 0;

            // Each kind of failure gets its own code: 3 unknown host, 4 timeout, 7 file not found,
            // 2 other I/O, 8 anything else. The connection is dropped in every case.
            try {
                response = httpConnection.send(httpRequest);
                setHttpResponse(response);
                contentLength2 = response.getContentLength();
            } catch (UnknownHostException e) {
                errorCode = 3;
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (SocketTimeoutException e) {
                errorCode = 4;
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (FileNotFoundException e) {
                errorCode = 7;
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (IOException e) {
                errorCode = 2;
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (Throwable e) {
                errorCode = 8;
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }

            Integer httpStatus = (response == null) ? null : response.getStatusCode();
            // A response without a status code counts as an unspecified failure (8), so it is
            // retried like an exception.
            if (errorCode == 0 && httpStatus == null) {
                errorCode = 8;
            }

            // Checked after the send because cancel can run while the send blocks. In that case
            // the task fails instead of using the response.
            if (finished != false) {
                closeConnection();
                type = 5;
                dispatchType();
                break;
            }

            // retry failed requests a few times within the time limit
            if (errorCode != 1 &&
                (errorCode != 0 || httpStatus == null || httpStatus.intValue() == -1)) {
                long elapsed = System.currentTimeMillis() - beginTime;
                boolean shouldRetry = true;
                // File not found (7) is never retried. Otherwise a retry happens while fewer than
                // MAX_RETRIES retries were made and less than TIMEOUT_MS has elapsed. Example: an
                // I/O error 1200 ms in, with retryCount 0, sleeps 500 ms and sends again.
                if (errorCode == 7 ||
                    retryCount >= MAX_RETRIES ||
                    (int) elapsed >= TIMEOUT_MS) {
                    shouldRetry = false;
                }

                if (shouldRetry) {
                    // A retry resends the same request, which keeps whatever URL the earlier
                    // redirects set.
                    needFollowRedirect = true;
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    retryCount++;
                    continue;
                }
            }

            HttpConnection connection = null;
            // Only status 200 yields a connection to read. Any other status, or a failure after
            // the retries run out, leaves connection null, so the read is skipped and the task
            // fails.
            if (httpStatus != null && httpStatus.intValue() == 200) {
                connection = response.getConnection();
            } else if (httpStatus != null && httpStatus.intValue() >= 300 &&
                    httpStatus.intValue() <= 307) {
                // The response URL serves as the redirect target. Without one, the task fails at
                // once.
                String location = response.getUrl();
                if (location == null) {
                    closeConnection();
                    type = 5;
                    dispatchType();
                    return;
                }
                if (redirectCount < MAX_REDIRECTS) {
                    needFollowRedirect = true;
                    // A relative location is resolved against the current URL, and the method is
                    // reset to 0 for the next hop.
                    httpRequest.setUrl(UrlUtils.resolveUrl(httpRequest.getUrl(), location));
                    httpRequest.setMethod((byte) 0);
                    redirectCount++;
                    continue;
                }
            }

            boolean readOk = false;
            type = 1;

            if (!finished) {
                if (connection != null) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    try {
                        byte[] chunk = new byte[4096];
                        while (true) {
                            int len = connection.read(chunk, 0, chunk.length);
                            if (len > 0) {
                                buffer.write(chunk, 0, len);
                                bytesRead += len;

                                long now = System.currentTimeMillis();
                                // Progress (type 2) is dispatched at most once per second of
                                // reading, and never after cancel.
                                if (!finished && now - lastProgressTime > 1000) {
                                    lastProgressTime = now;
                                    type = 2;
                                    dispatchType();
                                }
                            } else {
                                break;
                            }
                        }

                        buffer.flush();
                        // The body is stored only when the whole stream was read without an
                        // exception or OutOfMemoryError. A failed read leaves responseBytes
                        // unchanged and reports failure.
                        responseBytes = buffer.toByteArray();
                        buffer.close();
                        readOk = true;
                    } catch (Exception e) {
                        readOk = false;
                    } catch (OutOfMemoryError e) {
                        readOk = false;
                    } finally {
                        // Closes the connection whether or not the read succeeded.
                        closeConnection();
                    }
                }

                // Includes time spent on retries, sleeps and redirects, since beginTime is taken
                // once per execute.
                elapsedTime = (int) (System.currentTimeMillis() - beginTime);
                if (readOk) {
                    type = 3;
                } else {
                    type = 5;
                }
                dispatchType();
                break;
            } else {
                closeConnection();
                type = 5;
                dispatchType();
                break;
            }
        }
    }

    /**
     * Done (3) reaches the listeners as onComplete and failed (5) as onFail, the two ends that
     * TaskCallback hands on as onTaskCompleted and onTaskFailed.
     */
    @Override
    public void dispatchType() {
        if (type == 3) {
            notifyListeners(4);
        } else if (type == 5) {
            notifyDone();
        } else {
            super.dispatchType();
        }
    }

    @Override
    public String getTag() {
        // Returns the URL given at construction, not the URL reached after redirects.
        return url;
    }

    @Override
    public void cancel() {
        // Setting finished first makes execute stop at its next check. Type 6 is neither done nor
        // failed, so it goes to the superclass dispatch.
        finished = true;
        setHttpResponse((HttpResponse) null);
        type = 6;
        dispatchType();
    }

    public byte[] getResponseData() {
        return responseBytes;
    }
}
