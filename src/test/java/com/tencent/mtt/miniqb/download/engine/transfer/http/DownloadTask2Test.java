/*
 * End-to-end tests of the download engine against a com.sun HttpServer on a loopback port. Its
 * handlers serve a fixed body with Range support, fail once with 503, or answer 403 or 404. Each
 * test creates or restores a task, lets the engine run it on its own threads and waits on latches
 * released by a TaskEventBus listener. It then checks the task, the saved file and the task's row
 * in the download table, read through record. Counters updated by the handlers and the listener
 * show how many requests, bytes and progress events there were.
 */
package com.tencent.mtt.miniqb.download.engine.transfer.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.context.ContextHolder;
import com.evlabex.tencent.download.task.event.TaskListener;
import com.evlabex.tencent.task.Task;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.basemodule.config.AppContext;
import com.tencent.mtt.miniqb.download.engine.core.storage.util.TaskDbMapper;
import com.tencent.mtt.miniqb.download.engine.core.task.model.base.TaskEventBus;
import com.tencent.mtt.miniqb.download.engine.database.DownloadDatabase;
import com.tencent.mtt.miniqb.download.engine.database.DownloadEngine;
import com.tencent.mtt.miniqb.download.engine.database.EngineInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine end to end: a task added to the store is picked up by the scheduler, fetched by a
 * DownloadTask2 worker from a server on loopback, and its record and events follow.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTask2Test {
    /**
     * 102523 bytes, filled in setUp with a fixed pattern so that any byte written at the wrong
     * offset fails the content comparisons.
     */
    static final byte[] BODY = new byte[100 * 1024 + 123];

    HttpServer server;
    File dir;
    /**
     * Range header of the latest /file.bin request, or null when none was sent; volatile because
     * the server thread writes it and the test thread reads it.
     */
    volatile String lastRange;
    final AtomicInteger bytesServed = new AtomicInteger();
    final AtomicInteger progressEvents = new AtomicInteger();
    final AtomicInteger busyRequests = new AtomicInteger();
    /**
     * Released by the listener's start and end events; volatile because a test may swap in a new
     * latch while engine threads call countDown.
     */
    volatile CountDownLatch started;
    volatile CountDownLatch done;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31 + 7);
        }
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(context);
        AppContext.init(context);
        dir = Files.createTempDirectory("dl").toFile();
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            lastRange = range;
            int start = 0;
            if (range != null && range.startsWith("bytes=")) {
                // The start offset is the text between "bytes=" and the first '-', so
                // "bytes=40000-102522" gives 40000; any end value is ignored and the rest of the
                // body is always sent.
                start = Integer.parseInt(range.substring(6, range.indexOf('-')));
            }
            int length = BODY.length - start;
            // Any Range header gets 206 with Content-Range, even one starting at 0; for start
            // 40000 that is "bytes 40000-102522/102523" with 62523 body bytes.
            if (start > 0 || range != null) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (BODY.length - 1) + "/" + BODY.length);
                exchange.sendResponseHeaders(206, length);
            } else {
                exchange.sendResponseHeaders(200, length);
            }
            OutputStream out = exchange.getResponseBody();
            out.write(BODY, start, length);
            out.close();
            // Added only after the body is written, so bytesServed sums what every /file.bin
            // request delivered.
            bytesServed.addAndGet(length);
        });
        server.createContext("/busy.bin", exchange -> {
            // The first request gets 503 with no body and every later one gets the full body with
            // 200, so a task that retries once finishes after exactly two requests.
            if (busyRequests.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, BODY.length);
            OutputStream out = exchange.getResponseBody();
            out.write(BODY);
            out.close();
        });
        server.createContext("/forbidden.bin", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.createContext("/missing.bin", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        started = new CountDownLatch(1);
        done = new CountDownLatch(1);
        // Registered before any test adds a task, so start, progress and end events all reach the
        // counters and latches. A failure also releases done, so a failing task ends the wait at
        // once instead of at the timeout.
        TaskEventBus.getInstance().register(new TaskListener() {
            public void onTaskCreated(Task task) {
            }

            public void onTaskStarted(Task task) {
                started.countDown();
            }

            public void onTaskProgress(Task task) {
                progressEvents.incrementAndGet();
            }

            public void onTaskCompleted(Task task) {
                done.countDown();
            }

            public void onTaskFailed(Task task) {
                done.countDown();
            }

            public void onTaskExtEvent(Task task) {
            }
        });
        EngineInitializer.init(context);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    DownloadTask newTask(String path, String name) {
        // Saves under the temp directory with the given name; the remaining constructor arguments
        // are the same for every test.
        return new DownloadTask(ContextHolder.getContext(), -1, url(path), name, dir.getPath(), 0L, 0L, true, null, 0, false);
    }

    /** status and downloadedsize of the task's row in the download table */
    long[] record(int id) throws Exception {
        Cursor c = DownloadDatabase.DownloadWriter.getInstance().query("download", new String[]{"status", "downloadedsize"}, "id=?", new String[]{String.valueOf(id)}, null);
        try {
            // Fails the test when no row has this id.
            assertTrue(c.moveToFirst());
            return new long[]{c.getLong(0), c.getLong(1)};
        } finally {
            c.close();
        }
    }

    @Test
    public void downloadsToFileWithRecordEventsAndFinishedState() throws Exception {
        DownloadTask task = newTask("/file.bin", "a.bin");
        DownloadEngine.addTask(task);

        // Waits up to 20 seconds for a completion or failure event; the status check below tells
        // which of the two it was.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(0, started.getCount());
        assertTrue(progressEvents.get() > 0);
        assertEquals(3, task.getStatus());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        // The row holds the status and a downloadedsize equal to the whole body.
        assertArrayEquals(new long[]{3, BODY.length}, record(task.getId()));
        assertEquals(BODY.length, task.getFileSize());
    }

    @Test
    public void resumesFromPartialFile() throws Exception {
        int partial = 40000;
        FileOutputStream out = new FileOutputStream(new File(dir, "b.bin"));
        out.write(BODY, 0, partial);
        out.close();
        // A paused record left by an earlier run: 40000 bytes on disk.
        DownloadTask paused = newTask("/file.bin", "b.bin");
        // The fields are set directly, and the row is inserted through TaskDbMapper without the
        // engine, as an earlier run would have left it. loadSchedule then reads it back, so
        // getTaskById returns the engine's own task for that id.
        paused.downloadedSize = partial;
        paused.totalSize = BODY.length;
        paused.status = 6;
        android.content.ContentValues values = TaskDbMapper.toContentValues(paused);
        int id = DownloadDatabase.DownloadWriter.getInstance().insertValues(values);
        DownloadEngine.loadSchedule();
        DownloadTask task = DownloadEngine.getTaskById(id);

        // The test relies on setting operation 0 on the restored task to get it running, then
        // waits for it to finish.
        task.setOperation((byte) 0);

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(3, task.getStatus());
        // The resumed request asked for bytes 40000 to 102522, and the server sent only the 62523
        // remaining bytes, yet the file matches the whole body.
        assertEquals("bytes=" + partial + "-" + (BODY.length - 1), lastRange);
        assertEquals(BODY.length - partial, bytesServed.get());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "b.bin").toPath()));
        assertArrayEquals(new long[]{3, BODY.length}, record(id));
    }

    @Test
    public void restoredAllowMobileTaskResumesOnMobileData() throws Exception {
        Apn.setApplicationContext(ContextHolder.getContext());
        // Robolectric's shadow makes the active network a connected mobile one, so the test covers
        // a restored task flagged for mobile data on a mobile network.
        Shadows.shadowOf(Apn.getConnectivityManager()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A record left connecting by an earlier run, flagged to download over mobile data.
        DownloadTask stopped = newTask("/file.bin", "g.bin");
        stopped.flags = DownloadTask.FLAG_ALLOW_MOBILE;
        stopped.status = 1;
        int id = DownloadDatabase.DownloadWriter.getInstance().insertValues(TaskDbMapper.toContentValues(stopped));

        // Initialising again and calling scheduleTasks makes the engine pick up the row inserted
        // above.
        EngineInitializer.init(ContextHolder.getContext()).scheduleTasks();

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(3, DownloadEngine.getTaskById(id).getStatus());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "g.bin").toPath()));
    }

    @Test
    public void restoredPauseRequestIsStoredAsPaused() throws Exception {
        // A pause request (status 11) the engine had not handled when the earlier run stopped.
        DownloadTask stopped = newTask("/file.bin", "h.bin");
        stopped.status = 11;
        int id = DownloadDatabase.DownloadWriter.getInstance().insertValues(TaskDbMapper.toContentValues(stopped));

        EngineInitializer.init(ContextHolder.getContext()).scheduleTasks();

        // Polls the row every 50 ms, up to 100 times (about 5 seconds), until its status reads 6,
        // since no latch tracks this change.
        for (int i = 0; i < 100 && record(id)[0] != 6; i++) {
            Thread.sleep(50);
        }
        assertEquals(6, DownloadEngine.getTaskById(id).getStatus());
        assertEquals(6, record(id)[0]);
    }

    @Test
    public void restartFetchesAgainAndRemoveDeletesRecordAndFile() throws Exception {
        DownloadTask task = newTask("/file.bin", "d.bin");
        DownloadEngine.addTask(task);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The first completion already released done, so a fresh latch is needed to wait for the
        // second run; done is volatile, so listener calls on engine threads see the new latch.
        done = new CountDownLatch(1);

        task.setOperation((byte) 10);

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(3, task.getStatus());
        // Both runs fetched the whole body from offset 0, 102523 bytes each and 205046 in all, so
        // the second run did not resume from the finished file.
        assertEquals(2 * BODY.length, bytesServed.get());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "d.bin").toPath()));

        task.setOperation((byte) 9);

        // Removal is polled for up to about 5 seconds, as no latch tracks it.
        for (int i = 0; i < 100 && DownloadEngine.getTaskById(task.getId()) != null; i++) {
            Thread.sleep(50);
        }
        assertEquals(null, DownloadEngine.getTaskById(task.getId()));
        assertTrue(!new File(dir, "d.bin").exists());
        Cursor c = DownloadDatabase.DownloadWriter.getInstance().query("download", null, "id=?", new String[]{String.valueOf(task.getId())}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void busyServerIsRetried() throws Exception {
        DownloadTask task = newTask("/busy.bin", "e.bin");
        DownloadEngine.addTask(task);

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(3, task.getStatus());
        // One retry: the 503 first, then the 200.
        assertEquals(2, busyRequests.get());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "e.bin").toPath()));
    }

    @Test
    public void forbiddenUrlFallsBackToTheBackupUrl() throws Exception {
        DownloadTask task = newTask("/forbidden.bin", "f.bin");
        // The primary URL always answers 403, so the body can only come from this backup URL.
        task.backupUrl = url("/file.bin");
        DownloadEngine.addTask(task);

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(3, task.getStatus());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "f.bin").toPath()));
    }

    @Test
    public void failedDownloadIsMarkedFailed() throws Exception {
        DownloadTask task = newTask("/missing.bin", "c.bin");
        DownloadEngine.addTask(task);

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(5, task.getStatus());
        assertEquals(5, record(task.getId())[0]);
        // The 404 from /missing.bin leaves failCode 43 on the task, and status 5 on both the task
        // and its row.
        assertEquals(43, task.failCode);
    }
}
