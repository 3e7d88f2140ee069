/*
 * Runs the DownloadManager singleton against a local HttpServer that serves a fixed 64 KiB body
 * and honours Range requests, and waits on TaskListener latches for completion. Each test builds a
 * request for a file in a fresh temp folder, starts it, and compares the file with BODY. For the
 * network test, the server stalls the first full response halfway until release is counted down.
 * The download is therefore still running when the active network changes to mobile data and the
 * manager's receiver is called directly. Switching to Wi-Fi and calling the receiver again must
 * let it finish; the server answers any later request from its Range offset.
 */
package com.tencent.mtt.miniqb.download.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.context.ContextHolder;
import com.evlabex.tencent.download.task.event.TaskListener;
import com.evlabex.tencent.task.Task;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.config.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The business download manager over the engine: a request started through it lands in a file,
 * and a switch to mobile data pauses the running download until Wi-Fi returns.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Shared content for every response. setUp fills it with a byte pattern, so bytes written at a
     * wrong offset show up in the file comparison.
     */
    static final byte[] BODY = new byte[64 * 1024];

    HttpServer server;
    File dir;
    /** the first response stops after half the body until this is released */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * Set only by the pause test, and read on the server's handler thread.
     */
    volatile boolean stall;
    /**
     * Counted down by the listener that request registers, once a task completes.
     */
    volatile CountDownLatch done = new CountDownLatch(1);
    /**
     * Counted down by the server once the first half of a stalled response is flushed, so the test
     * knows the download is under way.
     */
    final CountDownLatch halfSent = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < BODY.length; i++) {
            // Index 0 holds 3 and index 1 holds 10, with the byte cast wrapping past 255, so
            // neighbouring bytes differ.
            BODY[i] = (byte) (i * 7 + 3);
        }
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(context);
        AppContext.init(context);
        // Every context holder is pointed at the Robolectric application, and Wi-Fi is made the
        // active network, before any download starts.
        MiniQbLauncher.appContext = context;
        Apn.setApplicationContext(context);
        network(ConnectivityManager.TYPE_WIFI);
        dir = Files.createTempDirectory("dm").toFile();
        // Port 0 binds any free port; request reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // A header such as "bytes=32768-" gives start 32768: the first six characters are the
            // "bytes=" prefix, and the number ends at the dash. Without a header, start is 0.
            int start = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (BODY.length - 1) + "/" + BODY.length);
            // Every answer is a 206 with a Content-Range, even a full one. Its length is the count
            // of bytes from start to the end of BODY.
            exchange.sendResponseHeaders(206, BODY.length - start);
            OutputStream out = exchange.getResponseBody();
            // Only a request from offset 0 stalls; a request with a nonzero start is sent straight
            // through.
            if (stall && start == 0) {
                out.write(BODY, 0, BODY.length / 2);
                out.flush();
                halfSent.countDown();
                try {
                    // Waits at most 20 seconds, and an interrupt simply ends the wait, so the
                    // second half is written either way.
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                out.write(BODY, BODY.length / 2, BODY.length / 2);
            } else {
                out.write(BODY, start, BODY.length - start);
            }
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Frees a stalled handler before the server stops.
        release.countDown();
        server.stop(0);
    }

    void network(int type) {
        // Builds a connected NetworkInfo of the given type and makes it the active network on the
        // ConnectivityManager that Apn returns.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(Apn.getConnectivityManager()).setActiveNetworkInfo(info);
    }

    DownloadTask request(String name) {
        DownloadTask request = new DownloadTask();
        request.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        request.fileName = name;
        request.folderPath = dir.getPath();
        // The completion listener is keyed by the URL, so it is registered before the task is
        // started.
        DownloadManager.getInstance().addTaskListener(request.url, onCompleted(done));
        return request;
    }

    /** a listener that counts the latch down when the task completes */
    static TaskListener onCompleted(final CountDownLatch done) {
        return new TaskListener() {
            public void onTaskCreated(Task task) {
            }

            public void onTaskStarted(Task task) {
            }

            public void onTaskProgress(Task task) {
            }

            public void onTaskCompleted(Task task) {
                done.countDown();
            }

            public void onTaskFailed(Task task) {
            }

            public void onTaskExtEvent(Task task) {
            }
        };
    }

    @Test
    public void startDownloadFetchesTheFileAndTellsTheUrlListener() throws Exception {
        com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask task =
                DownloadManager.getInstance().startDownload(request("a.apk.bin"));

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(3, task.getStatus());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "a.apk.bin").toPath()));
        assertEquals(task, DownloadManager.getInstance().getFinishedTask(task.getUrl()));
    }

    @Test
    public void startDownloadWithOnlyAResolvedUrlFetchesIt() throws Exception {
        DownloadTask request = request("c.bin");
        request.resolvedUrl = request.url;
        // With url emptied, the task must take resolvedUrl as its URL. That is the URL the
        // listener was registered under, so done still counts down.
        request.url = "";
        com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask task =
                DownloadManager.getInstance().startDownload(request);

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(request.resolvedUrl, task.getUrl());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "c.bin").toPath()));
    }

    @Test
    public void mobileDataPausesTheDownloadAndWifiResumesIt() throws Exception {
        stall = true;
        com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask task =
                DownloadManager.getInstance().startDownload(request("b.bin"));
        assertTrue(halfSent.await(20, TimeUnit.SECONDS));

        network(ConnectivityManager.TYPE_MOBILE);
        DownloadManager.getInstance().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls the status for up to five seconds, in 100 rounds of 50 ms, until it reaches 6.
        for (int i = 0; i < 100 && task.getStatus() != 6; i++) {
            Thread.sleep(50);
        }
        assertEquals(6, task.getStatus());
        assertTrue(task.isPausedByNetwork());
        // The task is paused now, so the stalled first response is let go.
        release.countDown();

        network(ConnectivityManager.TYPE_WIFI);
        DownloadManager.getInstance().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // After resuming, the task must reach status 3 and the file must hold the whole body in
        // order.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(3, task.getStatus());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "b.bin").toPath()));
    }
}
