package com.tencent.mtt.miniqb.base.ui.packet;

import com.evlabex.protocol.RequestDecoder;
import com.tencent.mtt.miniqb.base.QbConfigBridge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Carries encoded requests to a server of the host's socket server list
 * (QbConfigBridge.getSocketServerList()) on a worker thread and hands each reply to the listener.
 * Subclasses pick their entries of the list and do the exchange itself.
 */
public abstract class Channel {

    /**
     * Wait before the next server of the list is tried after a failure.
     */
    static final int RETRY_DELAY_MS = 1000;

    /**
     * Written in front of each packet by the direct transport; carried over to the next channel
     * through resume().
     */
    public int flag = 0;

    protected ChannelListener listener = null;

    private boolean keepQueued = true;

    private final LinkedList<RequestDecoder> queue = new LinkedList<RequestDecoder>();

    private Thread worker = null;

    private volatile boolean running = false;

    /**
     * Index, among this channel's entries of the server list, of the server in use.
     */
    private int serverIndex = 0;

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * With false, a packet that is still waiting is dropped when a newer one is sent, so only the
     * latest request goes out.
     */
    public void setKeepQueued(boolean keepQueued) {
        this.keepQueued = keepQueued;
    }

    public boolean isConnected() {
        return running;
    }

    /**
     * Takes over the flag of the channel this one replaces; 0 keeps the own flag.
     */
    public void resume(int flag) {
        if (flag != 0) {
            this.flag = flag;
        }
    }

    /**
     * No-op while a worker runs. Each start picks the server again from startIndex() and waits
     * delay ms before the first packet.
     */
    public synchronized void startWorker(final long delay) {
        if (running) {
            return;
        }
        running = true;
        serverIndex = startIndex();
        worker = new Thread("packet-channel") {
            @Override
            public void run() {
                try {
                    if (delay > 0) {
                        Thread.sleep(delay);
                    }
                    work();
                } catch (InterruptedException e) {
                } finally {
                    // clear() nulls worker, so a thread it replaced cannot close the newer
                    // worker's connection or reset its running flag.
                    synchronized (Channel.this) {
                        if (worker == this) {
                            close();
                            running = false;
                        }
                    }
                }
            }
        };
        // The worker must not keep the process alive once the browser is gone.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * notifyAll wakes a worker waiting on an empty queue.
     */
    public void send(RequestDecoder decoder) {
        synchronized (queue) {
            if (!keepQueued) {
                queue.clear();
            }
            queue.add(decoder);
            queue.notifyAll();
        }
    }

    /**
     * Stops the worker and drops every packet not sent yet. No listener call follows.
     */
    public void clear() {
        // running goes false before the wake-up and interrupt, so a woken or interrupted worker
        // leaves its loop instead of taking another packet.
        Thread t;
        synchronized (this) {
            running = false;
            t = worker;
            worker = null;
        }
        synchronized (queue) {
            queue.clear();
            queue.notifyAll();
        }
        if (t != null) {
            t.interrupt();
        }
        // Closing the connection also ends an exchange that is blocked in a read.
        close();
    }

    private void work() throws InterruptedException {
        // The server list is read again for every packet, so a change in the host's list takes
        // effect on the next one.
        while (running) {
            ArrayList<String> servers = servers();
            // With no server for this channel the worker ends; queued packets stay queued.
            if (servers.isEmpty()) {
                if (running && listener != null) {
                    listener.onStopped();
                }
                return;
            }

            RequestDecoder request;
            synchronized (queue) {
                while (running && queue.isEmpty()) {
                    queue.wait();
                }
                if (!running) {
                    return;
                }
                request = queue.removeFirst();
            }

            // The modulo keeps the index valid if the list shrank, e.g. index 3 with 2 servers
            // picks entry 1.
            String server = servers.get(serverIndex % servers.size());
            byte[] reply;
            try {
                reply = exchange(server, request.encode());
            } catch (Exception e) {
                // The failed packet is dropped, not queued again, and the connection is closed so
                // the next exchange reconnects.
                close();
                if (!running) {
                    return;
                }
                // E.g. with 3 servers, a failure on index 2 gives 3, so more is false, the index
                // wraps to 0 and the listener gets delay 0.
                serverIndex++;
                // Past the end of the list, the caller is told to fall back to the other channel.
                boolean more = serverIndex < servers.size();
                if (!more) {
                    serverIndex = 0;
                }
                onServerFailed(serverIndex);
                if (listener != null) {
                    listener.onFailure(e, more ? RETRY_DELAY_MS : 0);
                }
                // The wait happens even after wrapping, so a dead list is retried at most once a
                // second.
                Thread.sleep(RETRY_DELAY_MS);
                continue;
            }

            // A reply that comes back after clear() or with no listener is discarded.
            if (!running || listener == null) {
                continue;
            }
            if (reply == null || reply.length == 0) {
                listener.onNoData();
                continue;
            }
            RequestDecoder response = new RequestDecoder();
            try {
                response.setEncodeName("UTF-8");
                response.decode(reply);
            } catch (Exception e) {
                // A reply that cannot be decoded does not move to another server.
                listener.onFailure(e, RETRY_DELAY_MS);
                continue;
            }
            listener.onResponse(response);
        }
    }

    private ArrayList<String> servers() {
        ArrayList<String> mine = new ArrayList<String>();
        ArrayList<String> all = QbConfigBridge.getInstance().getSocketServerList();
        if (all != null) {
            for (String s : all) {
                if (s != null && accepts(s.trim())) {
                    mine.add(s.trim());
                }
            }
        }
        return mine;
    }

    protected int startIndex() {
        return 0;
    }

    protected void onServerFailed(int nextIndex) {
    }

    /**
     * Whether an entry of the host's server list is one for this channel.
     */
    protected abstract boolean accepts(String server);

    /**
     * Sends one packet to the server and returns its reply; an empty reply means no data.
     */
    protected abstract byte[] exchange(String server, byte[] packet) throws IOException;

    /**
     * Drops any open connection.
     */
    protected abstract void close();
}
