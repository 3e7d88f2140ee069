package com.evlabex.tencent.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers shared by requests and responses. Names keep their case; lookups ignore it.
 */
public class HttpMessage {

    protected Map<String, String> headerMap = new LinkedHashMap<String, String>();

    public void addHeader(String name, String value) {
        removeHeader(name);
        headerMap.put(name, value);
    }

    public void removeHeader(String name) {
        for (String key : headerMap.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                headerMap.remove(key);
                return;
            }
        }
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }
}
