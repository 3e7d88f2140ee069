/*
 * Holds static product identifiers. getProductId returns the public productId field, getExtra
 * always returns an empty string, and getUserId delegates to QbConfigBridge's getQua2.
 */
package com.tencent.mtt.miniqb.basemodule.info;

import com.tencent.mtt.miniqb.base.QbConfigBridge;

public class ProductConfig {
    public static String productId = "D70A3465D4EE4E9";
    public static String productVersion = "9422";
    public static String channelId = "0";
    private static String ppCode = "PP";
    private static String ppVersionCode = "PPVC";
    private static String buildType = "B1";

    public static String getProductId() {
        return productId;
    }

    public static String getExtra() {
        return "";
    }

    public static String getUserId() {
        return QbConfigBridge.getInstance().getQua2();
    }
}
