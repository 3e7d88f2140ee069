package com.tencent.mtt.miniqb.base.ui.packet;

import com.evlabex.protocol.RequestDecoder;

/**
 * Receives what a Channel's worker gets back for each packet. Calls arrive on the worker thread.
 */
public interface ChannelListener {
    /**
     * A reply was read and decoded.
     */
    void onResponse(RequestDecoder decoder);

    /**
     * The server answered with an empty reply.
     */
    void onNoData();

    /**
     * The exchange failed. fallbackDelay is the wait before the next server of the list is tried;
     * 0 means no server of this channel's kind is left.
     */
    void onFailure(Throwable error, int fallbackDelay);

    /**
     * The worker ended because the host configures no server for this channel.
     */
    void onStopped();
}
