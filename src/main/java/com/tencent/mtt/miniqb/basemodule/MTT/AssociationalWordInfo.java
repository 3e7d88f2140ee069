package com.tencent.mtt.miniqb.basemodule.MTT;

import com.evlabex.jce.JceInputStream;
import com.evlabex.jce.JceOutputStream;
import com.evlabex.jce.JceStruct;

/**
 * One suggested word.
 */
public final class AssociationalWordInfo extends JceStruct {
    public String sWord = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(sWord, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        sWord = in.readString(0, false);
    }
}
