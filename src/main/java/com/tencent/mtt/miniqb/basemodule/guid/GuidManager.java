package com.tencent.mtt.miniqb.basemodule.guid;

import com.evlabex.tencent.common.utils.DigestUtils;
import com.tencent.mtt.miniqb.base.QbConfigBridge;

/**
 * The device GUID that the host's config service keeps, as a hex string ("" while it has none).
 */
public class GuidManager {
    private static GuidManager instance = null;

    public static synchronized GuidManager getInstance() {
        if (instance == null) {
            instance = new GuidManager();
        }
        return instance;
    }

    public String getGuid() {
        byte[] guid = QbConfigBridge.getInstance().getByteGuid();
        return guid == null ? "" : DigestUtils.toHexString(guid);
    }
}
