package com.tencent.mtt.miniqb.basemodule.stat;

import com.tencent.mtt.miniqb.base.QbConfigBridge;
import com.tencent.mtt.miniqb.basemodule.guid.GuidManager;

import java.util.HashMap;

/**
 * Reports each opening of the mini browser (a "login") with its position, source page and version.
 */
public class MiniQbLoginManager {
    private static MiniQbLoginManager instance = null;

    public static synchronized MiniQbLoginManager getInstance() {
        if (instance == null) {
            instance = new MiniQbLoginManager();
        }
        return instance;
    }

    public void reportLogin(String positionId, String fromPage, String version) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("posid", positionId);
        info.put("url", fromPage == null ? "" : fromPage);
        info.put("version", version == null ? "" : version);
        info.put("guid", GuidManager.getInstance().getGuid());
        QbConfigBridge.getInstance().reportBeacon("MTT_MINIQB_LOGIN", true, -1, -1, info, true);
    }
}
