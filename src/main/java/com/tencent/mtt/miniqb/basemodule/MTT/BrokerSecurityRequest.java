package com.tencent.mtt.miniqb.basemodule.MTT;

import com.evlabex.jce.JceInputStream;
import com.evlabex.jce.JceOutputStream;
import com.evlabex.jce.JceStruct;

/**
 * Security lookup request ("Security"/"doSecurityReqest", key "stReq"): the URL to check, its referer, the kind of check (cType 0 file, 1 URL, 2 redirect, 5 warn) and a flag.
 */
public final class BrokerSecurityRequest extends JceStruct {
    public BrokerUserInfo stUserInfo = null;
    public byte cType = 0;
    public String strUrl = "";
    public String strReferfer = "";
    public int iFlag = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(stUserInfo, 0);
        out.write(cType, 1);
        out.write(strUrl, 2);
        out.write(strReferfer, 3);
        out.write(iFlag, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        stUserInfo = in.read(new BrokerUserInfo(), 0, false);
        cType = in.read(cType, 1, false);
        strUrl = in.readString(2, false);
        strReferfer = in.readString(3, false);
        iFlag = in.read(iFlag, 4, false);
    }
}
