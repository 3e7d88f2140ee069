// Stand-in for the web view SDK's chrome client extension: told when a back or forward step has finished.
package com.tencent.smtt.export.external.extension.proxy;

public class ProxyWebChromeClientExtension {

    public void onBackforwardFinished(int step) {
    }
}
