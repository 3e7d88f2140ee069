// Stand-in for the web core's mini browser hook (com.tencent.tbs.miniqb.TbsMiniQBProxy), which
// MidPageWebViewWrapper calls by name when the mini browser opens; it counts the openings.
package com.tencent.tbs.miniqb;

public class TbsMiniQBProxy {

    private static int startCount = 0;

    public static synchronized void miniQBStarted() {
        startCount++;
    }
}
