package com.tencent.mtt.miniqb.basemodule.MTT;

import com.evlabex.jce.JceInputStream;
import com.evlabex.jce.JceOutputStream;
import com.evlabex.jce.JceStruct;
import java.util.ArrayList;

/**
 * Suggestion reply (key "rsp"): the key it answers and the words for it.
 */
public final class AssociationalRsp extends JceStruct {
    public String sKeyWord = "";
    public ArrayList<AssociationalWordInfo> vAssociationalWordsList = null;
    public ArrayList<AssociationalWordInfo> vAssociationalBottomList = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(sKeyWord, 0);
        out.write(vAssociationalWordsList, 1);
        out.write(vAssociationalBottomList, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        sKeyWord = in.readString(0, false);
        vAssociationalWordsList = in.readList(AssociationalWordInfo.class, 1, false);
        vAssociationalBottomList = in.readList(AssociationalWordInfo.class, 2, false);
    }
}
