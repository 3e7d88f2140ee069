// Stand-in for the outside request codec's struct base (com.evlabex.jce): a struct writes its
// fields to a JceOutputStream under numbered tags and reads them back from a JceInputStream.
package com.evlabex.jce;

public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);
}
