package com.tencent.mtt.miniqb.basemodule.MTT;

import com.evlabex.jce.JceInputStream;
import com.evlabex.jce.JceOutputStream;
import com.evlabex.jce.JceStruct;

/**
 * Detail of a file check, decoded from BrokerSecurityResponse.vDetailDescription: safeTypeID 0 unknown, 1 and 2 safe, 3 high risk.
 */
public final class SoftAnalyseInfo extends JceStruct {
    public int safeTypeID = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(safeTypeID, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        safeTypeID = in.read(safeTypeID, 0, false);
    }
}
