package com.tencent.mtt.miniqb.basemodule.MTT;

import com.evlabex.jce.JceInputStream;
import com.evlabex.jce.JceOutputStream;
import com.evlabex.jce.JceStruct;

/**
 * Security lookup reply (key "stResp"): the level (0 safe, 1 middle, 2 risky, 3 stealware) and what the server knows of the site or file; vDetailDescription holds an encoded SoftAnalyseInfo.
 */
public final class BrokerSecurityResponse extends JceStruct {
    public int iSecurityLevel = 0;
    public String strSecurityType = "";
    public int iSecuritySubLevel = 0;
    public String strSiteDesc = "";
    public String strApkUrl = "";
    public int iApkCode = 0;
    public String strYybApkUrl = "";
    public int iYybApkSize = 0;
    public String strYybApkName = "";
    public String strAppPkgName = "";
    public String strAppVersion = "";
    public String strOriginalAppVersion = "";
    public int iPkgType = 0;
    public int iPkgSwitch = 0;
    public String strMarketPkgName = "";
    public String strBackupUrl = "";
    public String apkIconUrl = "";
    public long iPkgSize = 0L;
    public String appName = "";
    public int iSecurityFlag = 0;
    public String sSecurityInfoUrl = "";
    public byte[] vDetailDescription = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(iSecurityLevel, 0);
        out.write(strSecurityType, 1);
        out.write(iSecuritySubLevel, 2);
        out.write(strSiteDesc, 3);
        out.write(strApkUrl, 4);
        out.write(iApkCode, 5);
        out.write(strYybApkUrl, 6);
        out.write(iYybApkSize, 7);
        out.write(strYybApkName, 8);
        out.write(strAppPkgName, 9);
        out.write(strAppVersion, 10);
        out.write(strOriginalAppVersion, 11);
        out.write(iPkgType, 12);
        out.write(iPkgSwitch, 13);
        out.write(strMarketPkgName, 14);
        out.write(strBackupUrl, 15);
        out.write(apkIconUrl, 16);
        out.write(iPkgSize, 17);
        out.write(appName, 18);
        out.write(iSecurityFlag, 19);
        out.write(sSecurityInfoUrl, 20);
        out.write(vDetailDescription, 21);
    }

    @Override
    public void readFrom(JceInputStream in) {
        iSecurityLevel = in.read(iSecurityLevel, 0, false);
        strSecurityType = in.readString(1, false);
        iSecuritySubLevel = in.read(iSecuritySubLevel, 2, false);
        strSiteDesc = in.readString(3, false);
        strApkUrl = in.readString(4, false);
        iApkCode = in.read(iApkCode, 5, false);
        strYybApkUrl = in.readString(6, false);
        iYybApkSize = in.read(iYybApkSize, 7, false);
        strYybApkName = in.readString(8, false);
        strAppPkgName = in.readString(9, false);
        strAppVersion = in.readString(10, false);
        strOriginalAppVersion = in.readString(11, false);
        iPkgType = in.read(iPkgType, 12, false);
        iPkgSwitch = in.read(iPkgSwitch, 13, false);
        strMarketPkgName = in.readString(14, false);
        strBackupUrl = in.readString(15, false);
        apkIconUrl = in.readString(16, false);
        iPkgSize = in.read(iPkgSize, 17, false);
        appName = in.readString(18, false);
        iSecurityFlag = in.read(iSecurityFlag, 19, false);
        sSecurityInfoUrl = in.readString(20, false);
        vDetailDescription = in.read(vDetailDescription, 21, false);
    }
}
