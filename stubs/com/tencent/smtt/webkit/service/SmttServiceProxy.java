// Stand-in for the web core's service proxy (com.tencent.smtt.webkit.service.SmttServiceProxy):
// keeps the proxy type that SourceReporter reads and sets through MidPageWebViewWrapper.
package com.tencent.smtt.webkit.service;

public class SmttServiceProxy {

    private static final SmttServiceProxy instance = new SmttServiceProxy();

    private int qProxyType = 0;

    public static SmttServiceProxy getInstance() {
        return instance;
    }

    public synchronized int getQProxyType() {
        return qProxyType;
    }

    public synchronized void setQProxyType(int type) {
        qProxyType = type;
    }
}
