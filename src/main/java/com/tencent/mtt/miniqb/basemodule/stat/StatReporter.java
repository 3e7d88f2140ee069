package com.tencent.mtt.miniqb.basemodule.stat;

import com.tencent.mtt.miniqb.base.QbConfigBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Event statistics, handed to the host's config service: a plain event counts one user action,
 * data with fields goes out as a beacon.
 */
public class StatReporter {
    private static StatReporter instance = null;

    public static synchronized StatReporter getInstance() {
        if (instance == null) {
            instance = new StatReporter();
        }
        return instance;
    }

    public void reportEvent(String key) {
        QbConfigBridge.getInstance().reportUserBehavior(key, 1, true);
    }

    /**
     * The entry position and, when known, the page the mini browser was opened from.
     */
    public void reportEntryUrl(String positionId, String fromPage) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("posid", positionId);
        info.put("url", fromPage == null ? "" : fromPage);
        QbConfigBridge.getInstance().reportBeacon("MTT_MINIQB_ENTRY", true, -1, -1, info, true);
    }

    public void reportCommonData(String eventCode, Map<String, String> data) {
        QbConfigBridge.getInstance().reportBeacon(eventCode, true, -1, -1, new HashMap<String, String>(data), true);
    }
}
