/*
 * Receives the reports that ErrorReporter forwards, as a single string or as keyed fields.
 */
package com.evlabex.tencent.logging;

import java.util.Map;

/**
 * 本地日志收集回调接口。
 */

public interface LogSink {
    void report(String log);

    void reportWithFields(String msg, Map<String, String> fields);
}
