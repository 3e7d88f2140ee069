package com.tencent.mtt.miniqb.basemodule.wup;

import com.evlabex.wup.RequestDecoder;

/**
 * A decoded reply: its values are read from the packet by name, structs through the request's
 * class loader when it has one.
 */
public class WUPResponse {

    private final RequestDecoder decoder;
    private final ClassLoader classLoader;
    private String contextFeature = null;
    private Integer returnCode = 0;

    public WUPResponse(RequestDecoder decoder) {
        this(decoder, null);
    }

    public WUPResponse(RequestDecoder decoder, ClassLoader classLoader) {
        this.decoder = decoder;
        this.classLoader = classLoader;
    }

    public void setContextFeature(String contextFeature) {
        this.contextFeature = contextFeature;
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    public Object getResponseData(String key) {
        return decoder.get(key, false, classLoader);
    }
}
