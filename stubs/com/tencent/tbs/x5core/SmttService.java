// Stand-in for the host's config and request service (service id 0 of ServiceLocator), which
// QbConfigBridge calls by reflection. Preferences and domain lists come from a local store that
// starts empty, so the module's own defaults apply; the GUID is made once and kept there.
// sendWUPRequest hands the request to the stand-in servers (WupServers) and gives the reply back
// through MidPage.handleWupCallback; the socket server list names a local socket that the same
// servers answer, for the suggestion transport. Statistics are counted and kept in memory.
package com.tencent.tbs.x5core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class SmttService {

    private static final String STORE = "miniqb_host_service";
    private static SmttService instance;

    private static final int MAX_BEACONS = 100;

    private Context context;
    private ServerSocket socketServer;
    private final HashMap<String, Integer> behaviorCounts = new HashMap<String, Integer>();
    private final LinkedList<String> beacons = new LinkedList<String>();

    static synchronized SmttService getInstance() {
        if (instance == null) {
            instance = new SmttService();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    private SharedPreferences store() {
        return context != null ? context.getSharedPreferences(STORE, Context.MODE_PRIVATE) : null;
    }

    public int getPreferenceInt(String key, int def) {
        SharedPreferences sp = store();
        return sp != null ? sp.getInt("int_" + key, def) : def;
    }

    public String getPreference(String key) {
        SharedPreferences sp = store();
        return sp != null ? sp.getString("str_" + key, "") : "";
    }

    /**
     * The hosts stored for this list type, one a line.
     */
    public ArrayList<String> getDomainList(int type) {
        ArrayList<String> list = new ArrayList<String>();
        SharedPreferences sp = store();
        String lines = sp != null ? sp.getString("domain_" + type, "") : "";
        for (String s : lines.split("\n")) {
            if (!TextUtils.isEmpty(s.trim())) {
                list.add(s.trim());
            }
        }
        return list;
    }

    public synchronized byte[] getByteGuid() {
        SharedPreferences sp = store();
        if (sp == null) {
            return null;
        }
        String saved = sp.getString("guid", null);
        if (saved == null) {
            byte[] guid = new byte[16];
            new SecureRandom().nextBytes(guid);
            saved = Base64.encodeToString(guid, Base64.NO_WRAP);
            sp.edit().putString("guid", saved).apply();
        }
        return Base64.decode(saved, Base64.NO_WRAP);
    }

    public String getQUA2() {
        String pkg = context != null ? context.getPackageName() : "";
        return "PL=ADR&PP=" + pkg + "&OS=" + Build.VERSION.RELEASE + "&API=" + Build.VERSION.SDK_INT
                + "&MO=" + Build.MODEL;
    }

    public boolean isDebugMiniQBEnv() {
        SharedPreferences sp = store();
        return sp != null && sp.getBoolean("debug_env", false);
    }

    public synchronized void userBehaviorStatistics(String action, int count, boolean useTbs) {
        Integer old = behaviorCounts.get(action);
        behaviorCounts.put(action, (old != null ? old : 0) + count);
    }

    /**
     * Keeps the latest events with their values.
     */
    public synchronized void statWithBeacon(String eventCode, boolean realTime, long totalTime, long costTime,
            HashMap<String, String> info, boolean useTbs) {
        beacons.add(eventCode + " " + info);
        if (beacons.size() > MAX_BEACONS) {
            beacons.removeFirst();
        }
    }

    /**
     * Served on a worker thread; the reply goes back on the main thread.
     */
    public void sendWUPRequest(final Object request, final Object callback, final byte[] data, Bundle bundle) {
        new Thread("wup-request") {
            @Override
            public void run() {
                byte[] reply = null;
                try {
                    reply = WupServers.handle(data);
                } catch (RuntimeException e) {
                    reply = null;
                }
                final byte[] answer = reply;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, callback, answer);
                    }
                });
            }
        }.start();
    }

    private void deliver(Object request, Object callback, byte[] reply) {
        try {
            ClassLoader loader = context != null ? context.getClassLoader() : SmttService.class.getClassLoader();
            Class<?> midPage = Class.forName("com.tencent.mtt.miniqb.base.MidPage", true, loader);
            midPage.getMethod("handleWupCallback", Object.class, Object.class, byte[].class, boolean.class)
                    .invoke(null, request, callback, reply, reply != null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One local socket, opened on first use. Each packet comes as a flag byte, a 4-byte length
     * and the bytes; the reply goes back as a 4-byte length and the bytes.
     */
    public synchronized ArrayList<String> getSocketServerList() {
        if (socketServer == null) {
            try {
                socketServer = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                return new ArrayList<String>();
            }
            final ServerSocket server = socketServer;
            Thread accept = new Thread("wup-socket-server") {
                @Override
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            serve(server.accept());
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            };
            accept.setDaemon(true);
            accept.start();
        }
        return new ArrayList<String>(Arrays.asList(
                socketServer.getInetAddress().getHostAddress() + ":" + socketServer.getLocalPort()));
    }

    private static void serve(final Socket socket) {
        Thread t = new Thread("wup-socket") {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    while (true) {
                        in.readByte();
                        byte[] packet = new byte[in.readInt()];
                        in.readFully(packet);
                        byte[] reply;
                        try {
                            reply = WupServers.handle(packet);
                        } catch (RuntimeException e) {
                            reply = new byte[0];
                        }
                        out.writeInt(reply.length);
                        out.write(reply);
                        out.flush();
                    }
                } catch (IOException e) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
