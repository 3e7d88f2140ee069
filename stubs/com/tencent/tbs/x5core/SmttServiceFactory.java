// Stand-in for the web core's service factory (com.tencent.tbs.x5core.SmttServiceFactory), which
// MidPageWebViewWrapper reaches by name: type 1 is the host's config and request service.
package com.tencent.tbs.x5core;

public class SmttServiceFactory {

    public static Object getSmttService(byte type) {
        return type == 1 ? SmttService.getInstance() : null;
    }
}
