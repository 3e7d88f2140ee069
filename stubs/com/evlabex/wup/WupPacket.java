// Stand-in for the outside request codec's packet (com.evlabex.wup): a request id, servant and
// function names, named values (ints, strings, bytes or structs, each with its type name) and
// string features, written with the jce stream classes. Shared by the decoders of com.evlabex.wup
// and com.evlabex.protocol, by the module's WUPRequest and by the stand-in servers.
package com.evlabex.wup;

import com.evlabex.jce.JceInputStream;
import com.evlabex.jce.JceOutputStream;
import com.evlabex.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WupPacket {

    public static class Entry extends JceStruct {
        public String name = "";
        public String type = "";
        public byte[] body = new byte[0];

        @Override
        public void writeTo(JceOutputStream out) {
            out.write(name, 0);
            out.write(type, 1);
            out.write(body, 2);
        }

        @Override
        public void readFrom(JceInputStream in) {
            name = in.readString(0, false);
            type = in.readString(1, false);
            body = in.read(new byte[0], 2, false);
        }
    }

    public static class Feature extends JceStruct {
        public String key = "";
        public String value = "";

        @Override
        public void writeTo(JceOutputStream out) {
            out.write(key, 0);
            out.write(value, 1);
        }

        @Override
        public void readFrom(JceInputStream in) {
            key = in.readString(0, false);
            value = in.readString(1, false);
        }
    }

    protected int requestId = 0;
    protected String servantName = "";
    protected String funcName = "";
    protected String encoding = "UTF-8";
    protected String classNamePrefs = null;
    protected final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>();
    protected final HashMap<String, String> features = new HashMap<String, String>();

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setEncoding(String encoding) {
        // "utf8" and "UTF-8" name the same charset.
        this.encoding = "utf8".equalsIgnoreCase(encoding) ? "UTF-8" : encoding;
    }

    /**
     * The package that struct type names without a dot are looked up in.
     */
    public void setClassNamePrefs(String classNamePrefs) {
        this.classNamePrefs = classNamePrefs;
    }

    public String getFeature(String key) {
        return features.get(key);
    }

    public void put(String name, Object value) {
        Entry e = new Entry();
        e.name = name;
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encoding);
        if (value instanceof Integer) {
            e.type = "int";
            out.write(((Integer) value).intValue(), 0);
        } else if (value instanceof String) {
            e.type = "string";
            out.write((String) value, 0);
        } else if (value instanceof byte[]) {
            e.type = "bytes";
            out.write((byte[]) value, 0);
        } else if (value instanceof JceStruct) {
            // The full name, so that a reader without class name prefs finds the struct too.
            e.type = value.getClass().getName();
            out.write((JceStruct) value, 0);
        } else {
            throw new IllegalArgumentException("cannot encode " + value);
        }
        e.body = out.toByteArray();
        entries.put(name, e);
    }

    public boolean has(String name) {
        return entries.containsKey(name);
    }

    public Object get(String name) {
        return get(name, false, null);
    }

    /**
     * Decodes the named value; a struct is built from its type name through the given loader
     * (this class's loader when null). Null when the packet has no such value.
     */
    public Object get(String name, boolean unused, ClassLoader loader) {
        Entry e = entries.get(name);
        if (e == null) {
            return null;
        }
        JceInputStream in = new JceInputStream(e.body);
        in.setServerEncoding(encoding);
        if ("int".equals(e.type)) {
            return in.read(0, 0, true);
        } else if ("string".equals(e.type)) {
            return in.readString(0, true);
        } else if ("bytes".equals(e.type)) {
            return in.read(new byte[0], 0, true);
        }
        String className = e.type.indexOf('.') < 0 && classNamePrefs != null
                ? classNamePrefs + "." + e.type : e.type;
        try {
            Class<?> cls = Class.forName(className, true,
                    loader != null ? loader : WupPacket.class.getClassLoader());
            return in.read((JceStruct) cls.newInstance(), 0, true);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("cannot decode " + name + " as " + className, ex);
        }
    }

    public byte[] encode() {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encoding);
        out.write(requestId, 0);
        out.write(servantName, 1);
        out.write(funcName, 2);
        out.write(new ArrayList<Entry>(entries.values()), 3);
        ArrayList<Feature> list = new ArrayList<Feature>();
        for (Map.Entry<String, String> f : features.entrySet()) {
            Feature feature = new Feature();
            feature.key = f.getKey();
            feature.value = f.getValue();
            list.add(feature);
        }
        out.write(list, 4);
        return out.toByteArray();
    }

    public void decode(byte[] data) {
        JceInputStream in = new JceInputStream(data);
        in.setServerEncoding(encoding);
        requestId = in.read(0, 0, true);
        servantName = in.readString(1, false);
        funcName = in.readString(2, false);
        entries.clear();
        ArrayList<Entry> list = in.readList(Entry.class, 3, false);
        if (list != null) {
            for (Entry e : list) {
                entries.put(e.name, e);
            }
        }
        features.clear();
        ArrayList<Feature> feats = in.readList(Feature.class, 4, false);
        if (feats != null) {
            for (Feature f : feats) {
                features.put(f.key, f.value);
            }
        }
    }
}
