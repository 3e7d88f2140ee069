/*
 * Fetches keyword suggestions for a listener through a Channel, either a DirectChannel or an
 * HttpPacketChannel chosen from the stored connect mode. requestSuggestions answers from a
 * per-keyword cache when it can; otherwise it sends an AssociationalReq. The channel calls back
 * onResponse, onNoData, onFailure or onStopped, which pass results or an empty signal to the
 * listener. Failures switch to the other channel type through switchSource, which stops and
 * restarts the channel. release writes a record of such a switch to SettingsStore, and the next
 * constructor reads it back and clears it. startSource must run before requests reach the network.
 */
package com.tencent.mtt.miniqb.base.ui.suggest;

import android.content.Context;
import android.text.TextUtils;

import com.evlabex.protocol.DecodeException;
import com.evlabex.protocol.RequestDecoder;
import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.DigestUtils;
import com.evlabex.tencent.common.utils.StrUtils;
import com.tencent.mtt.miniqb.base.ui.packet.Channel;
import com.tencent.mtt.miniqb.base.ui.packet.ChannelListener;
import com.tencent.mtt.miniqb.base.ui.packet.DirectChannel;
import com.tencent.mtt.miniqb.base.ui.packet.HttpPacketChannel;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalReq;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalRsp;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.config.SecretKeyProvider;
import com.tencent.mtt.miniqb.basemodule.info.ProductConfig;
import com.tencent.mtt.miniqb.basemodule.settings.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SuggestionPresenter implements ChannelListener {

    /**
     * Static: every instance and the static setDataSourceMode share the last constructor's
     * context; clearContext drops it.
     */
    private static Context appContext = null;
    private SuggestionListener listener;
    /**
     * Guards dataSource and sourceType across callbacks and callers.
     */
    private Object lock = new Object();

    public interface SuggestionListener {
        void onSuggestionsReceived(String prefix, ArrayList<AssociationalWordInfo> words, ArrayList<AssociationalWordInfo> urls, int offset);
        void onSuggestionsCleared();
    }

    private Channel dataSource = null;

    /**
     * 0 while dataSource is a DirectChannel, 1 while it is an HttpPacketChannel.
     */
    private byte sourceType = 0;
    /**
     * Passed to resume when the channel starts; switchSource copies it from the outgoing
     * DirectChannel.
     */
    private int sourceFlag = 0;

    /**
     * When non-empty, startSource resends this keyword after connecting, with pendingCount,
     * pendingFrom, pendingSeqNo and 5 results.
     */
    private String pendingKeyword = null;
    private int pendingCount = 1;
    private int pendingFrom = 0;
    private int pendingSeqNo = (int) System.currentTimeMillis();

    /**
     * Keyword of a sent request and the time it was recorded, which purgeStale uses to age
     * requests.
     */
    public class PendingRequest {
        public PendingRequest() {
            this.keyword = null;
            this.timestamp = System.currentTimeMillis();
        }
        public String keyword;
        public long timestamp;
    }

    /**
     * Responses keyed by the keyword the server echoes in sKeyWord; null after release.
     */
    HashMap<String, AssociationalRsp> responseCache = null;
    /**
     * Static: the iNum of the latest network request, used when its response is delivered; shared
     * by all instances.
     */
    private static int maxResults = 10;

    /**
     * Set by onStopped. When sourceFailed is also set, requestSuggestions only clears the
     * listener. stopSource resets both flags.
     */
    private boolean sourceDone = false;
    /**
     * Set by onNoData when the stored mode is 1.
     */
    private boolean sourceFailed = false;

    /**
     * Together with smartBoxMode and smartBoxValue, records a channel switch. It is set in
     * switchSource, restored by the constructor, cleared by the next response, and persisted by
     * release.
     */
    private boolean smartBoxEnabled = false;

    private String smartBoxValue = null;

    private int smartBoxMode = -1;

    /**
     * Requests sent so far; requestSuggestions and purgeStale synchronize on this vector.
     */
    private Vector<PendingRequest> pendingRequests = new Vector();

    public SuggestionPresenter(Context context) {
        super();
        responseCache = new HashMap();
        appContext = context;

        // The stored info has the form "enabled&mode&value"; for example, "true&1&timeout"
        // restores true, 1 and "timeout". It is then cleared unless parsing throws, and parse
        // errors are ignored.
        try {
            String info = SettingsStore.getInstance(context).getSmartboxConnectLastInfo();
            if (!TextUtils.isEmpty(info)) {
                String[] array = info.split("&");
                if (array.length >= 2) {
                    smartBoxEnabled = Boolean.parseBoolean(array[0]);
                    smartBoxMode = Integer.parseInt(array[1]);
                }

                if (array.length >= 3) {
                    smartBoxValue = array[2];
                }

                SettingsStore.getInstance(context).setSmartboxConnectLastInfo("");
            }
        }
        catch (Exception e) {}
    }

    /**
     * Writes the connect mode that startSource reads through resolveSourceType, using the shared
     * static context.
     */
    public static void setDataSourceMode(byte type) {
        SettingsStore.getInstance(appContext).setSmartboxConnectMode(type);
    }

    private void cacheResponse(String prefix, AssociationalRsp rsp) {
        if (responseCache != null) {
            responseCache.put(prefix, rsp);
        }
    }

    private void deliverResponse(String prefix, AssociationalRsp rsp, int maxCount) {
        // The listener receives a clear before the new word list and bottom list, with maxCount as
        // the last argument.
        if (rsp != null) {
            notifyEmpty();
        }

        if (listener != null) {
            listener.onSuggestionsReceived(prefix, rsp.vAssociationalWordsList, rsp.vAssociationalBottomList, maxCount);
        }
    }

    /**
     * A return code of 0 under the empty key plus a decodable "rsp" entry is cached under the
     * echoed keyword and delivered with maxResults. A null decoder, another code or a missing body
     * clears the listener instead.
     */
    private void onResponse2(RequestDecoder decoder) {
        if (decoder == null) {
            notifyEmpty();
            return;
        }

        Integer integer = (Integer) decoder.get("");
        if (integer != null && integer.intValue() == 0) {
            AssociationalRsp rsp = null;
            try {
                rsp = (AssociationalRsp) decoder.get("rsp");
            } catch (DecodeException e) {
                rsp = null;
            }

            if (rsp != null) {
                String keyword = rsp.sKeyWord;
                System.currentTimeMillis();
                cacheResponse(keyword, rsp);
                deliverResponse(keyword, rsp, maxResults);
                return;
            }
        }

        notifyEmpty();
    }

    private void notifyEmpty() {
        if (listener != null) {
            listener.onSuggestionsCleared();
        }
    }

    private void onReset() {}

    /**
     * Only while connected, counts pending requests older than 300 ms that still have no cached
     * response; exceptions are swallowed.
     */
    private void purgeStale() {
        try {
            int drop = 0;

            boolean isNetworkConnected = Apn.isConnected();
            if (isNetworkConnected) {
                synchronized (pendingRequests) {
                    long mostRecentTime = System.currentTimeMillis();
                    pendingRequests.size();

                    for (PendingRequest req : pendingRequests) {
                        String keyword = req.keyword;
                        AssociationalRsp response = getCachedResponse(keyword);

                        if (response == null) {
                            if (mostRecentTime - req.timestamp > 300) {
                                drop ++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    private byte resolveSourceType() {
        // Maps the current network to 2 (2G), 1 (3G), 3 (LTE) or 4. If this differs from the saved
        // network type, the stored mode and the switch record reset to direct (0) and the new type
        // is saved; otherwise the stored mode is used.
        int best = 4;
        byte mode = 0;

        SettingsStore store = SettingsStore.getInstance(appContext);
        byte config = store.getSmartboxConnectMode();
        byte saved = store.getSmartboxConnectApnType();

        if (Apn.is2gNow()) {
            best = 2;
        }
        else if (Apn.is3gNow()) {
            best = 1;
        }
        else if (Apn.isLteNow()) {
            best = 3;
        }

        // A network change also drops the switch record, so release will not persist it.
        if (saved != best) {
            DirectChannel.mode = 0;
            store.setSmartboxConnectLastInfo("");
            store.setSmartboxConnectApnType((byte) best);

            smartBoxMode = -1;
            smartBoxValue = null;
            smartBoxEnabled = false;

            setDataSourceMode((byte) 0);
            mode = 0;
        }
        else {
            mode = config;
        }

        return mode;
    }

    /**
     * Null for an empty key, or after release has dropped the cache.
     */
    public AssociationalRsp getCachedResponse(String s) {
        if (StrUtils.isEmpty(s)) {
            return null;
        }

        return responseCache != null ? (AssociationalRsp) responseCache.get(s) : null;
    }

    /**
     * Creates the channel once under the lock: mode 0 from resolveSourceType gives DirectChannel,
     * any other value HttpPacketChannel. A channel that is not connected is resumed with
     * sourceFlag and its worker is started.
     */
    public void startSource() {
        synchronized (lock) {
            if (dataSource == null) {
                byte mode = resolveSourceType();

                if (mode == 0) {
                    dataSource = new DirectChannel();
                    sourceType = 0;
                }
                else {
                    dataSource = new HttpPacketChannel();
                    sourceType = 1;
                }

                dataSource.setFlag((byte) 1);
                dataSource.setListener(this);
                dataSource.setKeepQueued(false);
            }

            boolean ok = dataSource.isConnected();
            if (!ok) {
                dataSource.resume(sourceFlag);

                try {
                    // An out-of-memory error drops the channel, so the next startSource builds a
                    // new one.
                    dataSource.startWorker(0l);
                }
                catch (OutOfMemoryError e) {
                    dataSource = null;
                    return;
                }

                if (!TextUtils.isEmpty(pendingKeyword)) {
                    requestSuggestions(pendingKeyword, pendingCount, 5, pendingFrom, pendingSeqNo);
                }
            }
        }
    }

    /**
     * Besides delivering the result, the first response after a channel switch clears the switch
     * record so release does not persist it.
     */
    @Override
    public void onResponse(RequestDecoder decoder) {
        onResponse2(decoder);
        if (smartBoxEnabled && smartBoxMode != -1) {
            try {
                if (smartBoxMode == 0 && !TextUtils.isEmpty(smartBoxValue)) {
                    HashMap<String, String> params = new HashMap();
                    params.put("SmartBoxSwich", smartBoxMode + "_" + smartBoxValue);
                }
            }
            catch (Exception e) {}

            smartBoxMode = -1;
            smartBoxValue = null;
            smartBoxEnabled = false;
        }
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    /**
     * A cached response with a non-empty word list is delivered at once with iNum, and nothing is
     * sent. Otherwise the request goes through the current channel, if there is one, and is
     * recorded in pendingRequests even when no channel exists. An out-of-memory error while
     * sending returns before recording.
     */
    public void requestSuggestions(String sKeyWord, int iItemRoom, int iNum, int iFrom, int iSeqNo) {
        // Refused for an empty keyword, or once the channel has both stopped and failed.
        if (TextUtils.isEmpty(sKeyWord) || sourceDone && sourceFailed) {
            notifyEmpty();
            return;
        }

        AssociationalRsp present = getCachedResponse(sKeyWord);

        if (present != null) {
            if (present.vAssociationalWordsList != null && present.vAssociationalWordsList.size() > 0) {
                deliverResponse(sKeyWord, present, iNum);
                return;
            }
        }

        // Read back by onResponse2 when the answer arrives; a later request overwrites it.
        maxResults = iNum;
        String qua = ProductConfig.getExtra();

        AssociationalReq req = new AssociationalReq();
        req.sKeyWord = sKeyWord;
        req.sQua = qua;
        req.iNum = iNum;
        req.sGUID = DigestUtils.encode(SecretKeyProvider.getInstance().getKey());
        req.iItemRoom = iItemRoom;
        req.iFrom = iFrom;
        req.sQua2 = ProductConfig.getUserId();
        req.iSeqNo = iSeqNo;

        // The decoder names servant "hotword" and function "getAssociationalWords" and carries the
        // request under "req".
        RequestDecoder decoder = new RequestDecoder();
        decoder.setEncodeName("UTF-8");
        decoder.setServantName("hotword");
        decoder.setFuncName("getAssociationalWords");
        decoder.setPackageName("com.tencent.mtt.miniqb.basemodule.MTT");
        decoder.put("req", req);

        synchronized (lock) {
            if (dataSource != null) {
                try {
                    dataSource.send(decoder);
                } catch (OutOfMemoryError e) {
                    return;
                }
            }
        }

        synchronized (pendingRequests) {
            PendingRequest req2 = new PendingRequest();
            req2.keyword = sKeyWord;
            pendingRequests.add(req2);
        }
    }

    @Override
    public void onNoData() {
        // A stored mode of 1 marks the source failed and falls back to the direct channel; the
        // listener is cleared either way.
        byte nNetworkType = resolveSourceType();

        if (nNetworkType == 1) {
            sourceFailed = true;
            switchSource((byte) 0);
        }

        notifyEmpty();
    }

    /**
     * A null error is ignored. Otherwise the error's description becomes the switch record value.
     * With a fallback delay of 0, the channel flips: mode 1 goes to direct (0), and any other mode
     * goes to HTTP (1).
     */
    @Override
    public void onFailure(Throwable error, int iFallbackDelay) {
        if (error != null) {
            smartBoxValue = DirectChannel.describe(error);
            if (iFallbackDelay == 0) {
                if (resolveSourceType() == 1) {
                    switchSource((byte) 0);
                }
                else {
                    switchSource((byte) 1);
                }
            }
            notifyEmpty();
        }
    }

    @Override
    public void onStopped() {
        sourceDone = true;
        onReset();
        notifyEmpty();
    }

    public SuggestionListener getListener() {
        return listener;
    }

    /**
     * Does nothing when the target type is already active. Otherwise it records the mode in use
     * and marks a switch. It then restarts the channel, unless the target is direct after
     * onStopped or HTTP after a failure.
     */
    public void switchSource(byte iNewType) {
        synchronized (lock) {
            if (sourceType == iNewType)
                return;
        }

        smartBoxMode = resolveSourceType();
        smartBoxEnabled = true;

        if ((iNewType != 0 || !sourceDone) && (iNewType != 1 || !sourceFailed)) {
            synchronized (lock) {
                // The outgoing DirectChannel's flag is kept so startSource resumes the new channel
                // with it.
                if (dataSource instanceof DirectChannel) {
                    DirectChannel direct = (DirectChannel) dataSource;
                    sourceFlag = direct.flag;
                }
            }

            // stopSource clears both end flags; the new mode must be stored before startSource
            // reads it.
            stopSource();
            setDataSourceMode(iNewType);
            startSource();
        }
    }

    /**
     * After this call the cache is gone and the listener is null. A pending switch record is saved
     * as "enabled&mode&value" for the next constructor; an empty value is written as "", giving
     * for example "true&1&".
     */
    public void release() {
        stopSource();

        purgeStale();

        if (responseCache != null) {
            responseCache.clear();
            responseCache = null;
        }

        listener = null;

        if (smartBoxEnabled && smartBoxMode != -1) {
            if (TextUtils.isEmpty(smartBoxValue)) {
                smartBoxValue = "";
            }
            SettingsStore.getInstance(appContext).setSmartboxConnectLastInfo(smartBoxEnabled + "&" + smartBoxMode + "&" + smartBoxValue);
        }
    }

    public void clearContext() {
        appContext = null;
    }

    /**
     * Drops the channel after clear() and resets both end flags, lifting the refusal in
     * requestSuggestions.
     */
    public void stopSource() {
        synchronized (lock) {
            if (dataSource != null) {
                dataSource.clear();
                dataSource = null;
            }
            sourceDone = false;
            sourceFailed = false;
        }
    }
}
