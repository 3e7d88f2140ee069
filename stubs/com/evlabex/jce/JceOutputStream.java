// Stand-in for the outside request codec's writer (com.evlabex.jce). Each field goes out as a
// tag byte, a type byte and the value; structs end with an END mark, lists carry their count.
package com.evlabex.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;

public class JceOutputStream {

    static final int BYTE = 0;
    static final int INT = 1;
    static final int LONG = 2;
    static final int STRING = 3;
    static final int BYTES = 4;
    static final int STRUCT = 5;
    static final int END = 6;
    static final int LIST = 7;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private String encoding = "UTF-8";

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    private void head(int tag, int type) throws IOException {
        out.writeByte(tag);
        out.writeByte(type);
    }

    public void write(byte value, int tag) {
        try {
            head(tag, BYTE);
            out.writeByte(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(int value, int tag) {
        try {
            head(tag, INT);
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(long value, int tag) {
        try {
            head(tag, LONG);
            out.writeLong(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null string is not written; the reader then gets its default.
     */
    public void write(String value, int tag) {
        if (value == null) {
            return;
        }
        try {
            byte[] data = value.getBytes(encoding);
            head(tag, STRING);
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(byte[] value, int tag) {
        if (value == null) {
            return;
        }
        try {
            head(tag, BYTES);
            out.writeInt(value.length);
            out.write(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(JceStruct value, int tag) {
        if (value == null) {
            return;
        }
        try {
            head(tag, STRUCT);
            value.writeTo(this);
            head(0, END);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(Collection<? extends JceStruct> list, int tag) {
        if (list == null) {
            return;
        }
        try {
            head(tag, LIST);
            out.writeInt(list.size());
            for (JceStruct item : list) {
                head(0, STRUCT);
                item.writeTo(this);
                head(0, END);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
