package com.tencent.mtt.miniqb.base.ui.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps one socket to a "host:port" entry of the host's server list. Each packet goes out as the
 * flag byte, a 4-byte length and the bytes; the reply comes back as a 4-byte length and the bytes.
 */
public class DirectChannel extends Channel {

    /**
     * The entry of the server list to start from; it moves on when a server fails and is reset
     * to 0 when the network type changes.
     */
    public static int mode = 0;

    private static final int TIMEOUT_MS = 5000;

    private Socket socket = null;

    public static String describe(Throwable error) {
        if (error == null) {
            return "";
        }
        String message = error.getMessage();
        return error.getClass().getSimpleName() + (message != null ? ":" + message : "");
    }

    @Override
    protected boolean accepts(String server) {
        return server.indexOf("://") < 0 && server.lastIndexOf(':') > 0;
    }

    @Override
    protected int startIndex() {
        return mode;
    }

    /**
     * mode is static, so the next DirectChannel starts from the server that follows the failed
     * one.
     */
    @Override
    protected void onServerFailed(int nextIndex) {
        mode = nextIndex;
    }

    @Override
    protected byte[] exchange(String server, byte[] packet) throws IOException {
        // One socket serves every packet until close(); connect and each read time out after 5 s.
        if (socket == null) {
            int colon = server.lastIndexOf(':');
            Socket s = new Socket();
            s.connect(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            socket = s;
        }
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // Only the low 8 bits of flag are written.
        out.writeByte(flag);
        out.writeInt(packet.length);
        out.write(packet);
        out.flush();

        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] reply = new byte[in.readInt()];
        in.readFully(reply);
        return reply;
    }

    @Override
    protected synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
    }
}
