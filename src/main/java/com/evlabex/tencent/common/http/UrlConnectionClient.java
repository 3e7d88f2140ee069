package com.evlabex.tencent.common.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The client over HttpURLConnection. execute returns once the status and headers are in; the
 * body is read through the response's HttpConnection.
 */
public class UrlConnectionClient extends HttpClient {

    private HttpURLConnection connection = null;

    private volatile boolean cancelled = false;

    @Override
    public HttpResponse execute(HttpRequest request) throws Exception {
        disconnect();
        cancelled = false;
        URL url = new URL(request.getUrl());
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        connection = conn;
        conn.setConnectTimeout(timeout > 0 ? timeout : getConnectTimeout());
        conn.setReadTimeout(timeout > 0 ? timeout : getReadTimeout());
        conn.setInstanceFollowRedirects(followRedirects);
        conn.setUseCaches(useCache && request.cacheable);
        conn.setRequestMethod(request.getMethodName());
        if (!keepAlive)
            conn.setRequestProperty("Connection", "close");
        for (Map.Entry<String, String> header : request.getHeaderMap().entrySet())
            conn.setRequestProperty(header.getKey(), header.getValue());
        byte[] postData = request.getPostData();
        if (request.getMethod() == HttpRequest.METHOD_POST && postData != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(postData);
            out.close();
        }
        if (cancelled)
            throw new java.io.InterruptedIOException("cancelled");

        int status = conn.getResponseCode();
        HttpResponse response = new HttpResponse();
        response.setStatusCode(status);
        response.setReasonPhrase(conn.getResponseMessage());
        response.setHeaders(conn.getHeaderFields());
        response.setResponseHeaders(conn.getHeaderFields());
        response.computeHeaderBytes(conn.getHeaderFields());
        response.setContentLength(conn.getContentLength());
        response.setEncoding(conn.getContentEncoding());
        response.setEtag(conn.getHeaderField("ETag"));
        response.setServer(conn.getHeaderField("Server"));
        response.setMediaType(parseContentType(conn.getContentType(), request.getUrl()));
        response.setTimestamp(System.currentTimeMillis());
        response.setFinalUrl(conn.getURL().toString());
        // A redirect's url is where it points, resolved against the request.
        String location = conn.getHeaderField("Location");
        if (status >= 300 && status <= 307 && location != null)
            response.setUrl(new URL(conn.getURL(), location).toString());
        else
            response.setUrl(conn.getURL().toString());

        InputStream in;
        try {
            in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        } catch (java.io.IOException e) {
            in = null;
        }
        response.setConnection(new HttpConnection(in, new Runnable() {
            @Override
            public void run() {
                conn.disconnect();
            }
        }));
        if (listener != null)
            listener.onResponse(request, response);
        return response;
    }

    /**
     * Connections open in execute; nothing to do beforehand.
     */
    @Override
    public void start() {
    }

    @Override
    public void cancel() {
        cancelled = true;
        disconnect();
    }

    @Override
    public void disconnect() {
        HttpURLConnection conn = connection;
        connection = null;
        if (conn != null)
            conn.disconnect();
    }
}
