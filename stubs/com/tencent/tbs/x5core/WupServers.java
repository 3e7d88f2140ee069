// Stand-ins for the servers behind WUPTaskProxy and the suggestion transport. Each reply is
// computed from the request: the security lookup gives a level from the URL's host against a
// short list of flagged hosts kept here, the suggestion server gives the words of a short local
// list that begin with the typed key, and the apk report is accepted. A reply carries the return
// code under "" (0 ok, -1 unknown function).
package com.tencent.tbs.x5core;

import android.net.Uri;
import android.text.TextUtils;

import com.evlabex.jce.JceOutputStream;
import com.evlabex.wup.RequestDecoder;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalReq;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalRsp;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityRequest;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;

import java.util.ArrayList;
import java.util.Locale;

public class WupServers {

    /**
     * Flagged hosts (a host matches itself and its subdomains) with their level: 1 middle,
     * 2 risky, 3 stealware.
     */
    private static final String[][] FLAGGED_HOSTS = {
            {"risk.example", "1"},
            {"phishing.example", "2"},
            {"malware.example", "3"},
    };

    private static final String[] SECURITY_TYPES = {"", "风险", "钓鱼", "恶意软件"};

    private static final String[] WORDS = {
            "天气", "天气预报", "新闻", "新闻头条", "小说", "小说排行榜", "视频", "音乐", "地图", "翻译",
            "weather", "weather today", "news", "music", "map", "translate",
    };

    public static byte[] handle(byte[] data) {
        RequestDecoder request = new RequestDecoder();
        request.decode(data);
        RequestDecoder reply = new RequestDecoder();
        reply.setRequestId(request.getRequestId());
        reply.setServantName(request.getServantName());
        reply.setFuncName(request.getFuncName());
        String call = request.getServantName() + "/" + request.getFuncName();
        if ("Security/doSecurityReqest".equals(call)) {
            reply.put("", 0);
            reply.put("stResp", checkSecurity((BrokerSecurityRequest) request.get("stReq")));
        } else if ("hotword/getAssociationalWords".equals(call)) {
            reply.put("", 0);
            reply.put("rsp", suggest((AssociationalReq) request.get("req")));
        } else if ("appdistribution/reportApkInfo".equals(call)) {
            reply.put("", 0);
        } else {
            reply.put("", -1);
        }
        return reply.encode();
    }

    static int levelOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            host = url;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String[] flagged : FLAGGED_HOSTS) {
            if (host.equals(flagged[0]) || host.endsWith("." + flagged[0])) {
                return Integer.parseInt(flagged[1]);
            }
        }
        return 0;
    }

    /**
     * The detail holds a SoftAnalyseInfo: 1 safe, 3 high risk, 0 unknown for the levels in
     * between.
     */
    private static BrokerSecurityResponse checkSecurity(BrokerSecurityRequest req) {
        BrokerSecurityResponse rsp = new BrokerSecurityResponse();
        int level = levelOf(req != null ? req.strUrl : null);
        rsp.iSecurityLevel = level;
        rsp.strSecurityType = SECURITY_TYPES[level];
        if (req != null) {
            SoftAnalyseInfo info = new SoftAnalyseInfo();
            info.safeTypeID = level == 0 ? 1 : level == 3 ? 3 : 0;
            JceOutputStream out = new JceOutputStream();
            info.writeTo(out);
            rsp.vDetailDescription = out.toByteArray();
        }
        return rsp;
    }

    private static AssociationalRsp suggest(AssociationalReq req) {
        AssociationalRsp rsp = new AssociationalRsp();
        rsp.vAssociationalWordsList = new ArrayList<AssociationalWordInfo>();
        rsp.vAssociationalBottomList = new ArrayList<AssociationalWordInfo>();
        if (req == null || TextUtils.isEmpty(req.sKeyWord)) {
            return rsp;
        }
        rsp.sKeyWord = req.sKeyWord;
        String key = req.sKeyWord.toLowerCase(Locale.ROOT);
        for (String word : WORDS) {
            if (req.iNum > 0 && rsp.vAssociationalWordsList.size() >= req.iNum) {
                break;
            }
            if (word.startsWith(key)) {
                AssociationalWordInfo info = new AssociationalWordInfo();
                info.sWord = word;
                rsp.vAssociationalWordsList.add(info);
            }
        }
        return rsp;
    }
}
