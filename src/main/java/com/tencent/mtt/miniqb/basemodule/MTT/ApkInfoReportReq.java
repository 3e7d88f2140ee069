/*
 * Holds one apk report and maps it to a JCE struct: writeTo() and readFrom() use the same tags, 0
 * for the header through 4 for the segment MD5, and every field is read as optional.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.evlabex.jce.JceInputStream;
import com.evlabex.jce.JceOutputStream;
import com.evlabex.jce.JceStruct;

/**
 * Report of a downloaded apk ("appdistribution"/"reportApkInfo", key "req"): its package, version and the MD5 of its last segment.
 */
public final class ApkInfoReportReq extends JceStruct {
    public DistReqHeader header = null;
    public String packageName = "";
    public int versionCode = 0;
    public int segmentSize = 0;
    public String segmentMd5 = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(header, 0);
        out.write(packageName, 1);
        out.write(versionCode, 2);
        out.write(segmentSize, 3);
        out.write(segmentMd5, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // The tags pair each field with its slot on the wire, so renumbering one here without the
        // same change in writeTo() breaks the round trip.
        header = in.read(new DistReqHeader(), 0, false);
        packageName = in.readString(1, false);
        versionCode = in.read(versionCode, 2, false);
        segmentSize = in.read(segmentSize, 3, false);
        segmentMd5 = in.readString(4, false);
    }
}
