/*
 * Checks, under Robolectric, that the download confirmation sheet shows a file's name, its size
 * text and a safe verdict, and that pressing its 普通下载 button fetches the file into the chosen
 * folder and closes the sheet. setUp starts a local HTTP server that answers every path with BODY,
 * and tearDown stops it, so the download stays on the machine. The test first points the module's
 * shared singletons at one Robolectric activity. It then registers a completion listener for the
 * task's url before the sheet is shown, so the end of the download cannot be missed.
 */
package com.tencent.mtt.miniqb.download.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.context.ContextHolder;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.config.AppContext;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dalvik.system.DexClassLoader;

/**
 * The confirmation sheet shows the file's name, size and safety, and its "original download" button
 * hands the request to the download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class QBDownloadSheetTest {
    /**
     * Sent for every request, and what the saved file must hold byte for byte at the end; "sheet
     * download body" is 19 bytes, which matches the "19 B" size text the sheet is given.
     */
    static final byte[] BODY = "sheet download body".getBytes();
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress
        // when it builds the url; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length sent is exactly BODY's, so the client can tell when the body is complete.
            // The context "/" matches every path, so "/report.txt" gets this answer too.
            exchange.sendResponseHeaders(200, BODY.length);
            OutputStream out = exchange.getResponseBody();
            out.write(BODY);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void originalDownloadButtonStartsTheDownload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The install path comes from a system property set for the run; if it is unset, the
        // concatenation yields "null/miniqbres.apk".
        ResourceUtil.init(activity, System.getProperty("miniqb.installPath") + "/miniqbres.apk");
        ContextHolder.setContext(activity.getApplicationContext());
        AppContext.init(activity);
        MiniQbLauncher.appContext = activity.getApplicationContext();
        Apn.setApplicationContext(activity);
        MidPageHolder.getInstance().setActivity(activity);
        // An empty dex path adds no classes, so every lookup falls through to the test's own class
        // loader.
        MidPage.init(activity.getApplicationContext(), new DexClassLoader("", activity.getCacheDir().getPath(), null,
                getClass().getClassLoader()), System.getProperty("miniqb.installPath"));
        File dir = Files.createTempDirectory("sheet").toFile();
        DownloadTask info = new DownloadTask();
        info.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report.txt";
        info.fileName = "report.txt";
        info.folderPath = dir.getPath();
        final CountDownLatch done = new CountDownLatch(1);
        // The latch released by this listener is the one the test later waits on.
        DownloadManager.getInstance().addTaskListener(info.url, DownloadManagerTest.onCompleted(done));

        new StatActions(activity).showDownloadSheet(0, 1, info, "19 B");
        // Runs the main-thread work queued by showing the sheet, so the dialog exists before it is
        // fetched.
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(DownloadPageTest.find(sheet.getWindow().getDecorView(), "report.txt"));
        assertNotNull(DownloadPageTest.find(sheet.getWindow().getDecorView(), "19 B"));
        // The security lookup answers for a loopback file: safe.
        for (int i = 0; i < 100 && DownloadPageTest.find(sheet.getWindow().getDecorView(), "安全") == null; i++) {
            // Up to 100 rounds of 50 ms, about five seconds, for the answer to reach the main
            // thread and appear as text.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(DownloadPageTest.find(sheet.getWindow().getDecorView(), "安全"));
        DownloadPageTest.find(sheet.getWindow().getDecorView(), "普通下载").performClick();

        // A false result after 20 seconds means no completion was reported, and the test fails
        // there.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Advances the main looper by two seconds, so delayed work such as the sheet's dismissal
        // has run before it is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(sheet.isShowing());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "report.txt").toPath()));
    }
}
