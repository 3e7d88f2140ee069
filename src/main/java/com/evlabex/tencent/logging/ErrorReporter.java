/*
 * Static front for a LogSink: each method forwards to sink and drops the report without error
 * while sink is null. reportException turns a throwable into a stack string and a message, then
 * sends them as fields.
 */
package com.evlabex.tencent.logging;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 本地日志上报接口的封装
 * 向本地上报统一调用此接口，避免多段代码都做判空的检查和重复代码
 * <p>
 * 本过程不判断任何上报开关
 */
public class ErrorReporter {
    public static LogSink sink = null;

    /**
     * 上报错误
     *
     * @param error 错误信息
     */

    public static void report(String error) {
        if (sink != null) {
            sink.report(error);
        }
    }

    /**
     * 主动上报异常
     *
     * @param msg       上报的msg,表示出错位置
     * @param throwable 异常（在catch中抓取）
     */
    public static void reportException(String msg, Throwable throwable) {
        if (throwable != null) {
            String ex_msg = "";
            String error_msg = new String();
            try {
                error_msg = throwable.getMessage();
                StackTraceElement[] traceElement = throwable.getStackTrace();
                // Starts at index 1 and skips the top frame; each remaining frame gets a backslash
                // prefix, so frames f0, f1, f2 give "\f1\f2".
                for (int i = 1; i < traceElement.length; i++) {
                    ex_msg = ex_msg + "\\" + traceElement[i];
                }
            } catch (Throwable ignored) {
            }
            // A throwable with at most one frame yields an empty stack and is not reported;
            // error_msg may still be null when it is reported.
            if (!TextUtils.isEmpty(ex_msg)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("error_stack", ex_msg);
                map.put("error_msg", error_msg);

                reportWithFields(msg, map);
            }
        }
    }

    /**
     * 上报业务日志
     *
     * @param op     本次上报的数据的标记
     * @param fields 以键值对方式组织成的本次上报的数据
     */

    public static void reportWithFields(String op, HashMap<String, String> fields) {
        if (sink != null) {
            sink.reportWithFields(op, fields);
        }
    }
}
