/*
 * Runs the HTTP client against a loopback HttpServer that is started before each test and stopped
 * after it. /moved redirects to /page, /busy answers 503 with Retry-After, /echo answers 206 with
 * the request's details, and any other path serves a page with an ETag. Each test builds its
 * client and request through HttpFactory, checks status and headers, then reads the body with
 * readBody.
 */
package com.evlabex.tencent.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlConnectionClientTest {

    private HttpServer server;

    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free loopback port, and base is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                byte[] body;
                int status = 200;
                if (path.equals("/moved")) {
                    ex.getResponseHeaders().add("Location", "/page");
                    status = 302;
                    body = new byte[0];
                } else if (path.equals("/busy")) {
                    ex.getResponseHeaders().add("Retry-After", "2");
                    status = 503;
                    body = "busy".getBytes("UTF-8");
                } else if (path.equals("/echo")) {
                    String range = ex.getRequestHeaders().getFirst("Range");
                    ex.getResponseHeaders().add("Content-Range", "bytes 2-5/10");
                    status = 206;
                    // Echoing the method, the Range value, the Referer and the posted body lets
                    // one assertion check all that the client sent.
                    body = (ex.getRequestMethod() + " " + range + " " + ex.getRequestHeaders().getFirst("Referer")
                            + " " + new String(readAll(ex.getRequestBody()), "UTF-8")).getBytes("UTF-8");
                } else {
                    ex.getResponseHeaders().add("ETag", "\"v1\"");
                    ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
                    // Echoing If-None-Match shows whether the request's etag reached the server as
                    // that header.
                    body = ("page " + ex.getRequestHeaders().getFirst("If-None-Match")).getBytes("UTF-8");
                }
                // For HttpServer a length of -1 means no body, while 0 would mean a chunked body
                // of any length, so the empty 302 body is sent as -1.
                ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Reads three bytes at a time until read returns 0 or less, adds each reported count into
     * progress[0], then closes the connection.
     */
    private static String readBody(HttpConnection connection, final int[] progress) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[3];
        int n;
        while ((n = connection.read(buf, 0, buf.length, new HttpConnection.Listener() {
            @Override
            public void onProgress(int bytes) {
                progress[0] += bytes;
            }
        })) > 0)
            out.write(buf, 0, n);
        connection.close();
        return out.toString("UTF-8");
    }

    @Test
    public void getsPageWithHeadersAndBody() throws Exception {
        HttpClient client = HttpFactory.createConnection(1, 0);
        HttpRequest request = HttpFactory.createRequest();
        request.setUrl(base + "/page");
        request.setEtag("\"v0\"");
        HttpResponse response = client.send(request);

        assertEquals(200, response.getStatusCode().intValue());
        assertEquals("\"v1\"", response.getETag());
        // The body page "v0" is 9 bytes, five for the word and space and four for the quoted etag,
        // so the test expects progress to reach 9 after three full reads.
        assertEquals(9, response.getContentLength());
        int[] progress = new int[1];
        assertEquals("page \"v0\"", readBody(response.getConnection(), progress));
        assertEquals(9, progress[0]);
        assertNull(HttpFactory.createConnection(2, 0));
    }

    @Test
    public void reportsRedirectsWhenNotFollowing() throws Exception {
        HttpClient client = HttpFactory.createConnection(1, 0);
        HttpRequest request = HttpFactory.createRequest();
        request.setUrl(base + "/moved");
        // By default the client follows the 302, and getFinalUrl gives the page it ended on.
        assertEquals(base + "/page", client.execute(request).getFinalUrl());

        client.setFollowRedirects(false);
        HttpResponse response = client.execute(request);
        assertEquals(302, response.getStatusCode().intValue());
        // Without following, getLocation keeps the header's relative value, while getUrl is
        // expected to give it resolved against the request's address.
        assertEquals("/page", response.getLocation());
        assertEquals(base + "/page", response.getUrl());
    }

    @Test
    public void postsBodyWithRangeAndReadsPartialContent() throws Exception {
        HttpClient client = HttpFactory.createConnection(1, 0);
        client.setTimeout(5000);
        HttpRequest request = HttpFactory.createRequest();
        request.setUrl(base + "/echo");
        request.setMethod((byte) 1);
        request.setPostData("a=1");
        request.setReferer("http://r/");
        request.addHeader("Range", "bytes=0-");
        // The server is expected to see only bytes=2-5, so a later header whose name differs only
        // in case replaces the earlier one.
        request.addHeader("range", "bytes=2-5");
        HttpResponse response = client.execute(request);

        assertEquals(206, response.getStatusCode().intValue());
        assertEquals("bytes 2-5/10", response.getContentRange());
        assertEquals("POST bytes=2-5 http://r/ a=1", readBody(response.getConnection(), new int[1]));
    }

    @Test
    public void serverBusyGivesRetryAfterAndErrorBody() throws Exception {
        HttpClient client = HttpFactory.createConnection(1, 0);
        HttpRequest request = HttpFactory.createRequest();
        request.setUrl(base + "/busy");
        HttpResponse response = client.execute(request);

        assertEquals(503, response.getStatusCode().intValue());
        // Retry-After of 2 seconds is expected back as 2000 milliseconds.
        assertEquals(2000, response.getRetryAfter());
        // An error status still gives a readable body.
        assertEquals("busy", readBody(response.getConnection(), new int[1]));
        client.disconnect();
    }
}
