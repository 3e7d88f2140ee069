/*
 * Holds one suggestion request and maps its eight fields to JCE tags 0 to 7 in declaration order,
 * the same in writeTo() and readFrom(); every field is read as optional.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.evlabex.jce.JceInputStream;
import com.evlabex.jce.JceOutputStream;
import com.evlabex.jce.JceStruct;

/**
 * Suggestion request ("hotword"/"getAssociationalWords", key "req"): the typed key and how many words are wanted.
 */
public final class AssociationalReq extends JceStruct {
    public String sKeyWord = "";
    public String sQua = "";
    public int iNum = 0;
    public String sGUID = "";
    public int iItemRoom = 0;
    public int iFrom = 0;
    public String sQua2 = "";
    public int iSeqNo = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(sKeyWord, 0);
        out.write(sQua, 1);
        out.write(iNum, 2);
        out.write(sGUID, 3);
        out.write(iItemRoom, 4);
        out.write(iFrom, 5);
        out.write(sQua2, 6);
        out.write(iSeqNo, 7);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // readFrom() must use the same tag numbers as writeTo(); the int fields pass their current
        // value to read() along with the tag.
        sKeyWord = in.readString(0, false);
        sQua = in.readString(1, false);
        iNum = in.read(iNum, 2, false);
        sGUID = in.readString(3, false);
        iItemRoom = in.read(iItemRoom, 4, false);
        iFrom = in.read(iFrom, 5, false);
        sQua2 = in.readString(6, false);
        iSeqNo = in.read(iSeqNo, 7, false);
    }
}
