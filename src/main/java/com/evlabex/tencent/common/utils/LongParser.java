/*
 * Parses a string to a long, handing back the caller's default whenever Long.parseLong throws,
 * such as for null, blank or overflowing text.
 */
package com.evlabex.tencent.common.utils;

/**
 * 功能描述:  Long解析器
 **/
public class LongParser {

    /**
     * 功能描述   解析字符串为long, 解析失败时返回默认值
     * <br/>
     */
    public static long parseLongOrDefault(String digitString, long defaultValue) {

        try {
            defaultValue = Long.parseLong(digitString);

        } catch (Exception exception) {
            //ignore-
        }

        return defaultValue;
    }
}
