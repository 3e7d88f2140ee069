/*
 * Serves a generated 8 x 8 blue PNG from a local HTTP server and checks AsyncImageView. The first
 * view downloads and decodes the image, and a second view with the same key gets the bitmap
 * straight from memory, which the server's request count confirms.
 */
package com.tencent.mtt.miniqb.base.ui.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsyncImageViewTest {

    @Test
    public void downloadsOnceCachesAndShowsTheImage() throws Exception {
        Bitmap source = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xff0000ff);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        final AtomicInteger requests = new AtomicInteger();
        // Binds to the loopback address on port 0 so the system picks a free port, which the URL
        // below reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            // Counts each request so the test can show that the second view never reached the
            // server.
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // MidPageHolder is given the activity before any view is built.
            MidPageHolder.getInstance().setActivity(activity);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";

            AsyncImageView view = new AsyncImageView(activity);
            view.load("icon-key", url);
            view.requestLoad();
            // Polls for up to 200 rounds of 25 ms, sleeping to give the download time and idling
            // the main looper so the decoded bitmap is delivered.
            for (int i = 0; i < 200 && view.bitmap == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(view.bitmap);
            // The centre pixel of the decoded PNG is the opaque blue of the source.
            assertEquals(0xff0000ff, view.bitmap.getPixel(4, 4));

            // A second view for the same key is served from memory, with no new request.
            AsyncImageView again = new AsyncImageView(activity);
            again.load("icon-key", url);
            // The bitmap is set during load itself, with no requestLoad and no waiting, because
            // the key is already held in memory.
            assertNotNull(again.bitmap);
            assertEquals(1, requests.get());
        } finally {
            // Stops at once, with no grace period for open exchanges, whether the test passed or
            // failed.
            server.stop(0);
        }
    }
}
