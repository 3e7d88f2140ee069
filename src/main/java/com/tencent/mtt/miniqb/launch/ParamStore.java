/*
 * Keeps named launch values of any type in one map for stages to read; a missing or null value
 * gives the caller's default.
 */
package com.tencent.mtt.miniqb.launch;

import java.util.HashMap;

public class ParamStore {

    private HashMap<String, Object> values = new HashMap<String, Object>();

    /**
     * The cast is unchecked and clazz is never consulted, so a value of another type only fails
     * where the caller uses it as T.
     */
    public <T> T get(Class<T> clazz, String name, T defVal){
        Object val = values.get(name);
        return val != null ?  ((T) val) : defVal;
    }

    public void put(String name, Object val) {
        values.put(name, val);
    }

    public void putString(String name, String value) {
        values.put(name, value);
    }

    /**
     * Unlike get, a value that is not a String gives defaultValue.
     */
    public String getString(String name, String defaultValue) {
        Object value = values.get(name);
        if (value != null) {
            if (value instanceof String) {
                return (String)value;
            }
        }
        return defaultValue;
    }
}
