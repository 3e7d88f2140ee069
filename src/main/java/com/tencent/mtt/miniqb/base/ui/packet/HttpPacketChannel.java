/*
 * Sends each packet as the body of an HTTP POST to a server entry of the host's list and returns
 * the whole response body as the reply. Each exchange opens and disconnects its own connection, so
 * nothing is held between packets and close() has nothing to drop.
 */
package com.tencent.mtt.miniqb.base.ui.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts each packet to an "http://" entry of the host's server list and reads the reply from the
 * response body.
 */
public class HttpPacketChannel extends Channel {

    private static final int TIMEOUT_MS = 5000;

    @Override
    protected boolean accepts(String server) {
        // Both plain and TLS URLs are accepted; any other entry is left to other channels.
        return server.startsWith("http://") || server.startsWith("https://");
    }

    @Override
    protected byte[] exchange(String server, byte[] packet) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            out.write(packet);
            out.close();
            // Any status other than 200 is thrown as an IOException, which the Channel worker
            // treats like a connection failure and moves on to the next server.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            // An empty body yields a zero-length array, which the worker reports through
            // onNoData().
            return body.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    @Override
    protected void close() {
    }
}
