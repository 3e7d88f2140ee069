/*
 * Runs remote security lookups for URLs and files on a background handler thread and turns each
 * reply into a SecurityInfo for the caller. checkSecurity packs its arguments into a seven-slot
 * array and posts it to the worker thread. handleMessage unpacks it, builds a
 * BrokerSecurityRequest, binds a RequestContext to a WUPRequest and sends it with this object as
 * the callback. onWUPTaskSuccess and onWUPTaskFail then route to handleResponse or notifyFailure.
 * File-type results go through createInfoForUrl and can also reach the shared listener list, which
 * is guarded by its own lock; every other type goes through createInfo and reaches only the
 * per-request callback.
 */
package com.tencent.mtt.miniqb.download.business;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evlabex.jce.JceInputStream;
import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.Md5Utils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityRequest;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerUserInfo;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;
import com.tencent.mtt.miniqb.basemodule.guid.GuidManager;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.info.ReportParams;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance serves as both the message handler for its own worker thread and the completion
 * callback for every WUP request it sends.
 */
public class SecurityChecker implements Handler.Callback, IWUPRequestCallBack {
    /**
     * Used as the securityLevel of a SecurityInfo built with the no-argument constructor; the
     * keyed constructor overwrites it.
     */
    public static final int INVALID_SECURITY_LEVEL = -1;
    private static final int MSG_REQ_SECURITY = 1;
    private static SecurityChecker instance;
    /**
     * Global subscribers that receive file-type results in addition to the per-request callback;
     * every access locks on this list.
     */
    private ArrayList<SecurityCallback> listeners;
    /**
     * Created together with handlerThread on the first non-empty checkSecurity call; its messages
     * run handleMessage on that thread's looper.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    private SecurityChecker() {
        listeners = new ArrayList<SecurityCallback>();
    }

    /**
     * Removes at most one trailing '/', so "a/b/" becomes "a/b" and "a//" becomes "a/"; a null or
     * empty path is returned unchanged.
     */
    static String trimTrailingSlash(String path) {
        if (!TextUtils.isEmpty(path)) {
            int length = path.length();
            if ('/' == path.charAt(length - 1)) {
                path = path.substring(0, length - 1);
            }
        }

        return path;
    }

    /**
     * Maps the caller's type to the wire cType: TYPE_FILE gives 0, TYPE_URL_REDIRECT gives 2,
     * TYPE_URL__WARN gives 5, and any other value, such as 3, gives 1.
     */
    private BrokerSecurityRequest buildRequest(String referer, String url, int type, int flag) {
        BrokerSecurityRequest request = new BrokerSecurityRequest();
        request.stUserInfo = buildUserInfo();

        if (type == SecurityInfo.TYPE_FILE) {
            request.cType = 0;
        } else if (type == SecurityInfo.TYPE_URL_REDIRECT) {
            request.cType = 2;
        } else if (type == SecurityInfo.TYPE_URL__WARN) {
            request.cType = 5;
        } else {
            request.cType = 1;
        }

        request.strUrl = url;
        request.strReferfer = referer;
        // Receives the letvFlag argument passed to checkSecurity, which is 0 when called through
        // checkSecurityUrl.
        request.iFlag = flag;

        return request;
    }

    /**
     * Builds the single instance on the first call and returns that same object on every later
     * call.
     */
    public static SecurityChecker getInstance() {
        if (instance == null) {
            instance = new SecurityChecker();
        }

        return instance;
    }

    /**
     * Reads the RequestContext bound in handleMessage and calls onFailure on its callback; a null
     * request is ignored and any exception is swallowed, so failure reporting itself never throws.
     */
    private void notifyFailure(WUPRequest request) {
        if (request != null) {
            try {
                RequestContext ctx = (RequestContext) request.getBindObject();

                if (ctx.callback != null) {
                    ctx.callback.onFailure();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null request or response is reported as a failure. File checks build their result with
     * createInfoForUrl and deliver it to listeners and the callback only while notifyOnResult is
     * set. All other types build it with createInfo and deliver only to the callback.
     */
    private void handleResponse(WUPRequest request, WUPResponse response) {
        BrokerSecurityResponse securityResponse;

        if (request == null || response == null) {
            notifyFailure(request);
        } else {
            RequestContext ctx = (RequestContext) request.getBindObject();

            try {
                // The payload is read under "stResp", the key the request was sent under as
                // "stReq"; if the read or cast throws, the method returns without notifying
                // anyone.
                securityResponse = (BrokerSecurityResponse) response.getResponseData("stResp");
            } catch (Exception e) {
                return;
            }

            // The hex string is discarded; a null response skips this line and is reported by the
            // null checks below.
            if (securityResponse != null) {
                bytesToHex(securityResponse.vDetailDescription);
            }
            // File checks skip the callback entirely when notifyOnResult is false, whereas the
            // non-file branch below always calls it when a response is present.
            if (ctx.type == SecurityInfo.TYPE_FILE) {
                if (securityResponse != null) {
                    SecurityInfo info = createInfoForUrl(ctx.url, securityResponse, ctx);

                    if (ctx.notifyOnResult) {
                        notifyListeners(info);

                        if (ctx.callback != null) {
                            ctx.callback.onResult(info, true);
                        }
                    }
                } else {
                    notifyFailure(request);
                }
            } else if (securityResponse == null) {
                notifyFailure(request);
            } else {
                SecurityInfo info = createInfo(request, securityResponse);

                if (ctx.callback != null) {
                    ctx.callback.onResult(info, true);
                }
            }
        }
    }

    /**
     * True for null, or when every field listed here is zero or empty; fields not listed, such as
     * iPkgSwitch or strMarketPkgName, do not make a response non-empty.
     */
    private boolean isEmptyResponse(BrokerSecurityResponse response) {
        if (response == null) {
            return true;
        }

        return response.iSecurityLevel == 0 && TextUtils.isEmpty(response.strSecurityType)
                && response.iSecuritySubLevel == 0 && TextUtils.isEmpty(response.strSiteDesc)
                && TextUtils.isEmpty(response.strApkUrl) && response.iApkCode == 0
                && TextUtils.isEmpty(response.strYybApkUrl) && response.iYybApkSize == 0
                && TextUtils.isEmpty(response.strYybApkName)
                && TextUtils.isEmpty(response.strAppPkgName)
                && TextUtils.isEmpty(response.strAppVersion) && response.iPkgType == 0
                && TextUtils.isEmpty(response.strOriginalAppVersion) && response.iSecurityFlag == 0;
    }

    /**
     * Fills fields in order and stops at the first exception, so earlier fields keep their values;
     * for example, if getActivity() throws, GUID, QUA, LC and IMEI are set but channel, ARMV7 and
     * APN stay at their defaults.
     */
    private BrokerUserInfo buildUserInfo() {
        BrokerUserInfo info = new BrokerUserInfo();

        try {
            info.sGUID = GuidManager.getInstance().getGuid();
            info.sQUA = ReportParams.getUserAgent();
            info.sLC = ReportParams.getProductId();
            info.sIMEI = "";
            info.sChannelId = MidPageHolder.getInstance().getActivity().getApplicationContext().getPackageName();
            // The flag is sent as a byte: 1 on ARMv7 devices, otherwise 0.
            info.cARMV7 = (byte) (DeviceUtils.isArmv7() ? 1 : 0);
            info.sAPN = Apn.getApnName(Apn.getCurrentApnType());
        } catch (Exception e) {
        }

        return info;
    }

    /**
     * Each byte becomes two lowercase hex digits followed by a space, so {0x0A, (byte) 0xFF} gives
     * "0a ff " with a trailing space; null or empty input gives null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder("");

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 turns the signed byte into 0..255, so (byte) 0xFF becomes 255
            // ("ff") rather than a negative value.
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() < 2) {
                builder.append(0);
            }

            builder.append(hex + " ");
        }

        return builder.toString();
    }

    /**
     * Decodes JCE bytes into a SoftAnalyseInfo, reading strings as UTF-8; null or empty input
     * returns null without creating a stream.
     */
    public SoftAnalyseInfo parseAnalyseInfo(byte[] vDetailData) {
        SoftAnalyseInfo res = null;
        if (vDetailData != null && vDetailData.length > 0) {
            JceInputStream reader = new JceInputStream(vDetailData);
            reader.setServerEncoding("UTF-8");

            res = new SoftAnalyseInfo();
            res.readFrom(reader);

        }
        return res;
    }

    /**
     * Returns null when the request has no bound context or an empty URL. A null response still
     * yields an info with level 0 and default fields; otherwise response fields are copied, flag
     * is set to 1 and fileCheckDate to the current time.
     */
    public SecurityInfo createInfo(WUPRequest request, BrokerSecurityResponse response) {
        RequestContext ctx = (RequestContext) request.getBindObject();

        if (ctx == null || TextUtils.isEmpty(ctx.url)) {
            return null;
        }

        // The key is the MD5 of the normalized URL, unlike createInfoForUrl, which keys on the
        // normalized URL itself.
        String key = Md5Utils.md5String(UrlUtils.prepareUrl(ctx.url));

        SecurityInfo info = new SecurityInfo(key, 0);

        if (response != null) {
            info.securityLevel = response.iSecurityLevel;
            info.securityType = response.strSecurityType;
            info.description = response.vDetailDescription;
            info.flag = 1;
            info.fileCheckDate = System.currentTimeMillis();
            info.apkUrl = response.strApkUrl;
            info.apkCode = response.iApkCode;
            info.appName = response.strYybApkName;
            info.appPkgName = response.strAppPkgName;
            info.originalAppVersion = response.strOriginalAppVersion;
            info.appVersion = response.strAppVersion;
            info.pkgType = response.iPkgType;
            info.pkgSwitch = response.iPkgSwitch;
            info.marketPkgName = response.strMarketPkgName;
            info.backupUrl = response.strBackupUrl;
            info.apkIconUrl = response.apkIconUrl;
            info.pkgSize = response.iPkgSize;
            // appName is assigned twice in this block; response.appName, assigned last, is the
            // value that remains.
            info.appName = response.appName;
        }

        return info;
    }

    /**
     * Keys the result on the normalized ctx.url and does not read the url parameter. An empty
     * response gives a bare level-0 info. Without a rule every security field is copied. With a
     * rule, fields are copied only for levels 1 to 3.
     */
    public SecurityInfo createInfoForUrl(String url, BrokerSecurityResponse response,
                                         RequestContext ctx) {
        String key = UrlUtils.prepareUrl(ctx.url);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Returned before any field is copied, so a reply that carries no data yields an info with
        // level 0 and only its key and path set.
        if (isEmptyResponse(response)) {
            SecurityInfo info = new SecurityInfo(key, 0);

            return info;
        }

        // When no rule was supplied, every security field is copied whatever the level;
        // addExemption ignores a null rule, so no exemption is recorded on this path.
        boolean isImcompleteResponse = ctx.rule == null;

        if (isImcompleteResponse) {
            SecurityInfo info = new SecurityInfo(key, 0);

            info.securityLevel = response.iSecurityLevel;
            info.securityType = response.strSecurityType;
            info.description = response.vDetailDescription;
            info.siteType = response.iSecuritySubLevel;
            info.siteDesc = response.strSiteDesc;
            info.apkUrl = response.strApkUrl;
            info.securityFlag = response.iSecurityFlag;
            info.securityInfoUrl = response.sSecurityInfoUrl;
            info.addExemption(ctx.rule);

            return info;
        }

        SecurityInfo info = new SecurityInfo(key, 0);

        if (info.isRisky()) {
            ctx.notifyOnResult = false;
        }

        // With a rule, only middle, risky or stealware levels are copied and the rule is recorded
        // as an exemption; any other level leaves the info at level 0.
        if (response.iSecurityLevel == SecurityInfo.LEVEL_MIDDLE
                || response.iSecurityLevel == SecurityInfo.LEVEL_RISKY
                || response.iSecurityLevel == SecurityInfo.LEVEL_STEALWARE) {
            info.securityLevel = response.iSecurityLevel;
            info.securityType = response.strSecurityType;
            info.description = response.vDetailDescription;
            info.siteType = response.iSecuritySubLevel;
            info.siteDesc = response.strSiteDesc;
            info.apkUrl = response.strApkUrl;
            info.securityFlag = response.iSecurityFlag;
            info.securityInfoUrl = response.sSecurityInfoUrl;
            info.addExemption(ctx.rule);
        }

        return info;
    }

    /**
     * Duplicates are detected with equals, so registering the same listener twice keeps a single
     * entry.
     */
    public void addListener(SecurityCallback listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Callbacks run while the list lock is held; an exception from one listener ends the loop, so
     * listeners after it are not called for this result.
     */
    public void notifyListeners(SecurityInfo info) {
        synchronized (listeners) {
            try {
                for (SecurityCallback callback : listeners) {
                    callback.onResult(info, true);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Nothing is queued for an empty URL. The URL is normalized with UrlUtils.prepareUrl before
     * posting, so the context and every result built from it use the normalized form.
     */
    public void checkSecurity(String url, SecurityCallback callback, int type, int letvFlag,
                              boolean onlyResultView, String referer, SecurityRule rule) {
        if (!TextUtils.isEmpty(url)) {

            // The slot order must match the indexes read in handleMessage, which also ignores any
            // array whose length is not 7.
            Object[] params = new Object[7];
            params[0] = UrlUtils.prepareUrl(url);
            params[1] = callback;
            params[2] = type;
            params[3] = letvFlag;
            params[4] = onlyResultView;
            params[5] = referer;
            params[6] = rule;

            // The thread and its handler are created only once, on the first non-empty request,
            // and reused after that.
            if (handler == null && handlerThread == null) {
                handlerThread = new HandlerThread("SecurityCheck");
                try {
                    handlerThread.start();
                    Looper looper = handlerThread.getLooper();
                    handler = new Handler(looper, this);
                } catch (Throwable t) {
                }

            }

            // Posting the message moves request building and sending onto the worker thread, off
            // the caller's thread.
            Message msg = handler.obtainMessage(MSG_REQ_SECURITY);
            msg.obj = params;
            msg.sendToTarget();
        }
    }

    /**
     * The third argument is not read; the call forwards with letvFlag 0 and no rule.
     */
    public void checkSecurityUrl(String url, String referer, String unused, int type,
                                 SecurityCallback callback, boolean onlyView) {
        checkSecurity(url, callback, type, 0, onlyView, referer, null);
    }

    public void removeListener(SecurityCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Slots of the wrong type keep their defaults (null, 0 or false). MSG_REQ_SECURITY returns
     * true even when the array is malformed, so such messages are consumed silently.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_REQ_SECURITY: {

                String url = null;
                SecurityCallback callback = null;
                int letvFlag = 0;
                int type = 0;
                boolean onlyResultView = false;
                String referer = null;
                SecurityRule rule = null;

                if (msg.obj instanceof Object[]) {
                    Object[] params = (Object[]) msg.obj;
                    if (params.length == 7) {
                        if (params[0] instanceof String) {
                            url = (String) params[0];
                        }
                        if (params[1] instanceof SecurityCallback) {
                            callback = (SecurityCallback) params[1];
                        }
                        if (params[2] instanceof Integer) {
                            type = (int) params[2];
                        }
                        if (params[3] instanceof Integer) {
                            letvFlag = (int) params[3];
                        }
                        if (params[4] instanceof Boolean) {
                            onlyResultView = (boolean) params[4];
                        }
                        if (params[5] instanceof String) {
                            referer = (String) params[5];
                        }
                        if (params[6] instanceof SecurityRule) {
                            rule = (SecurityRule) params[6];
                        }

                        BrokerSecurityRequest request = null;

                        try {
                            // With a rule, rule.name is sent as the URL to check, while ctx.url
                            // keeps the caller's URL, and that URL is what createInfoForUrl keys
                            // on.
                            if (rule != null) {
                                request = buildRequest(referer, rule.name, type, letvFlag);
                            } else {
                                request = buildRequest(referer, url, type, letvFlag);
                            }
                            RequestContext ctx = new RequestContext();
                            ctx.url = url;
                            ctx.type = type;
                            // onlyResultView is stored as forceRefresh.
                            ctx.forceRefresh = onlyResultView;
                            ctx.callback = callback;
                            ctx.referer = referer;
                            ctx.rule = rule;

                            if (request != null) {
                                // Service and function names for the WUP call; the request struct
                                // goes under "stReq" and the reply is read under "stResp".
                                WUPRequest req = new WUPRequest("Security", "doSecurityReqest");
                                req.put("stReq", request);
                                req.setRequestCallBack(this);
                                // Binding the context lets onWUPTaskSuccess and onWUPTaskFail find
                                // the caller's callback, type and rule for this particular
                                // request.
                                req.setBindObject(ctx);
                                req.setType((byte) 1);
                                WUPTaskProxy.send(req);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }

            return true;
            default:
                return false;
        }
    }

    /**
     * Network or task failures reach the per-request callback only, never the listener list.
     */
    @Override
    public void onWUPTaskFail(WUPRequest request) {
        notifyFailure(request);
    }

    @Override
    public void onWUPTaskSuccess(WUPRequest request, WUPResponse response) {
        handleResponse(request, response);
    }

    /**
     * In this class onResult is always called with hasNetwork set to true; onFailure is called on
     * a task failure, on a null response, or on a null reply struct.
     */
    public interface SecurityCallback {
        public void onResult(SecurityInfo info, boolean hasNetwork);

        public void onFailure();
    }

    /**
     * Result record for one check. Fields left untouched by the response keep the defaults
     * declared below, such as null strings and 0 counts.
     */
    public static class SecurityInfo {
        public static final int LEVEL_MIDDLE = 0x1;
        public static final int LEVEL_RISKY = 0x2;
        public static final int LEVEL_STEALWARE = 0x3;

        /**
         * Values match the cType that buildRequest sends for these three types.
         */
        public static final int TYPE_FILE = 0;
        public static final int TYPE_URL_REDIRECT = 2;
        public static final int TYPE_URL__WARN = 5;

        public String fileKey = null;
        public long fileCheckDate;
        public int securityLevel = INVALID_SECURITY_LEVEL;
        public String securityType = null;
        public int siteType = 0;
        public String filePath = null;
        public int flag = 0;
        public byte[] description = null;
        public boolean valid = true;
        public String fileName = null;
        public String siteDesc = null;
        /**
         * createTime is set at construction, while fileCheckDate is set only by createInfo.
         */
        public long createTime = System.currentTimeMillis();

        public int extra = 0;
        public String apkUrl = null;
        public String extraUrl = null;
        public int apkCode = 0;
        public String appPkgName = null;
        public String appVersion = null;
        public String originalAppVersion = null;
        public int pkgType = 0;
        public int pkgSwitch = 0;
        public String marketPkgName = null;
        public String backupUrl = null;
        public long pkgSize = 0;
        public String apkIconUrl = null;
        public String appName = null;

        /**
         * Guarded by locking on the list itself in addExemption and hasExemption.
         */
        public ArrayList<SecurityRule> exemptions = new ArrayList<>();

        public int securityFlag = 0;
        public String securityInfoUrl = null;

        public SecurityInfo() {
        }

        /**
         * filePath is the result of UrlUtils.getUrlPath for the key with one trailing '/' removed.
         */
        public SecurityInfo(String fileKey, int securityLevel) {
            this.fileKey = fileKey;
            this.filePath = trimTrailingSlash(UrlUtils.getUrlPath(fileKey));
            this.securityLevel = securityLevel;
        }

        /**
         * A rule is skipped when one with the same name (ignoring case) and type is present; the
         * check and the add take the lock separately.
         */
        public void addExemption(SecurityRule rule) {
            if (rule != null && !hasExemption(rule.name, rule.type)) {
                synchronized (exemptions) {
                    exemptions.add(rule);
                }
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("SecurityLevel: ").append(fileKey).append(", ").append(securityLevel)
                    .append(", ").append(securityType).append(", description length: ")
                    .append(null == description ? 0 : description.length).append(", fileCheckDate:")
                    .append(fileCheckDate).append(",filename:").append(fileName).append(" siteType:")
                    .append(siteType).append(", ").append(" siteDesc:").append(siteDesc)
                    .append(apkUrl);

            return sb.toString();
        }

        /**
         * True only for levels 1, 2 and 3; the default -1 and level 0 are not risky.
         */
        public boolean isRisky() {
            return securityLevel == LEVEL_MIDDLE || securityLevel == LEVEL_RISKY
                    || securityLevel == LEVEL_STEALWARE;
        }

        /**
         * Names compare ignoring case but types must match exactly: a stored rule "Abc" of type 1
         * matches ("ABC", 1) but not ("ABC", 2).
         */
        public boolean hasExemption(String name, int type) {

            synchronized (exemptions) {
                if (exemptions.size() > 0) {
                    Iterator<SecurityRule> iterator = exemptions.iterator();
                    while (iterator.hasNext()) {
                        SecurityRule rule = iterator.next();
                        if (rule.name.equalsIgnoreCase(name) && rule.type == type) {
                            return true;
                        }
                    }
                }

                return false;
            }
        }
    }

    /**
     * Per-request state bound to the WUPRequest in handleMessage and read back by the response and
     * failure paths.
     */
    private class RequestContext {
        public String url;
        public int retryCount = 0;
        public SecurityCallback callback = null;
        public int type = 0;
        public boolean forceRefresh = false;
        public String referer = null;
        public SecurityRule rule = null;
        /**
         * Starts true, and handleResponse reads it to decide whether file-type results are
         * delivered.
         */
        public boolean notifyOnResult = true;
    }

    /**
     * Optional rule for a check: its name replaces the URL sent to the service, and name and type
     * together identify an exemption in SecurityInfo.
     */
    public static class SecurityRule {
        public static final int TYPE_URL_HOST = 0x1;

        public String name;
        public int type = TYPE_URL_HOST;
    }
}
