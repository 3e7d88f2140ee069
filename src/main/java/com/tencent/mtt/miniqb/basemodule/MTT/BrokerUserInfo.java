package com.tencent.mtt.miniqb.basemodule.MTT;

import com.evlabex.jce.JceInputStream;
import com.evlabex.jce.JceOutputStream;
import com.evlabex.jce.JceStruct;

/**
 * The user part of a security request: guid, QUA, LC, IMEI, channel (the host package), ARMv7 flag and APN name.
 */
public final class BrokerUserInfo extends JceStruct {
    public String sGUID = "";
    public String sQUA = "";
    public String sLC = "";
    public String sIMEI = "";
    public String sChannelId = "";
    public byte cARMV7 = 0;
    public String sAPN = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(sGUID, 0);
        out.write(sQUA, 1);
        out.write(sLC, 2);
        out.write(sIMEI, 3);
        out.write(sChannelId, 4);
        out.write(cARMV7, 5);
        out.write(sAPN, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        sGUID = in.readString(0, false);
        sQUA = in.readString(1, false);
        sLC = in.readString(2, false);
        sIMEI = in.readString(3, false);
        sChannelId = in.readString(4, false);
        cARMV7 = in.read(cARMV7, 5, false);
        sAPN = in.readString(6, false);
    }
}
