// Stand-in for the outside request codec's reader (com.evlabex.jce). Reads the fields that
// JceOutputStream wrote, in rising tag order; a field that is absent gives the default.
package com.evlabex.jce;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class JceInputStream {

    private final ByteBuffer buf;
    private String encoding = "UTF-8";

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data == null ? new byte[0] : data);
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Moves to the field with this tag and returns its type, or -1 when the struct has no such
     * field; fields with smaller tags are skipped on the way.
     */
    private int seek(int tag, boolean required) {
        while (buf.remaining() >= 2) {
            int t = buf.get(buf.position()) & 0xff;
            int type = buf.get(buf.position() + 1);
            if (type == JceOutputStream.END || t > tag) {
                break;
            }
            buf.position(buf.position() + 2);
            if (t == tag) {
                return type;
            }
            skip(type);
        }
        if (required) {
            throw new IllegalStateException("required field " + tag + " missing");
        }
        return -1;
    }

    private void skip(int type) {
        switch (type) {
            case JceOutputStream.BYTE:
                buf.get();
                break;
            case JceOutputStream.INT:
                buf.getInt();
                break;
            case JceOutputStream.LONG:
                buf.getLong();
                break;
            case JceOutputStream.STRING:
            case JceOutputStream.BYTES:
                buf.position(buf.position() + buf.getInt());
                break;
            case JceOutputStream.STRUCT:
                skipStruct();
                break;
            case JceOutputStream.LIST:
                for (int n = buf.getInt(); n > 0; n--) {
                    buf.get();
                    skip(buf.get());
                }
                break;
            default:
                throw new IllegalStateException("bad type " + type);
        }
    }

    private void skipStruct() {
        while (true) {
            buf.get();
            int type = buf.get();
            if (type == JceOutputStream.END) {
                return;
            }
            skip(type);
        }
    }

    private long readNumber(int type) {
        switch (type) {
            case JceOutputStream.BYTE:
                return buf.get();
            case JceOutputStream.INT:
                return buf.getInt();
            case JceOutputStream.LONG:
                return buf.getLong();
            default:
                throw new IllegalStateException("not a number: type " + type);
        }
    }

    public byte read(byte def, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? def : (byte) readNumber(type);
    }

    public int read(int def, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? def : (int) readNumber(type);
    }

    public long read(long def, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? def : readNumber(type);
    }

    public String readString(int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return null;
        }
        byte[] data = new byte[buf.getInt()];
        buf.get(data);
        try {
            return new String(data, encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] read(byte[] def, int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return def;
        }
        byte[] data = new byte[buf.getInt()];
        buf.get(data);
        return data;
    }

    /**
     * Fills the given struct from the field and returns it; null when the field is absent.
     */
    public <T extends JceStruct> T read(T struct, int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return null;
        }
        readBody(struct);
        return struct;
    }

    private void readBody(JceStruct struct) {
        struct.readFrom(this);
        // Fields this struct does not know are passed over up to its end mark.
        skipStruct();
    }

    public <T extends JceStruct> ArrayList<T> readList(Class<T> cls, int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return null;
        }
        int count = buf.getInt();
        ArrayList<T> list = new ArrayList<T>(count);
        for (int i = 0; i < count; i++) {
            buf.position(buf.position() + 2);
            try {
                T item = cls.newInstance();
                readBody(item);
                list.add(item);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }
}
