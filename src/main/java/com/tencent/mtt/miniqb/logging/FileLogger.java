/*
 * Appends formatted log lines to a text file on external storage while enabled is true. Each call
 * adds one line to a buffer under the class lock. Once the buffer holds flushThreshold lines, it
 * opens the file on first use, appends every buffered line and clears the buffer. The file name
 * joins the package name, a short process name and a key from SecretKeyProvider. A missing or
 * oversized file is started again, and exceptions inside the lock are swallowed.
 */
package com.tencent.mtt.miniqb.logging;

import android.content.Context;
import android.os.Environment;

import com.evlabex.tencent.common.utils.ProcessUtils;
import com.tencent.mtt.miniqb.basemodule.config.AppContext;
import com.tencent.mtt.miniqb.basemodule.config.SecretKeyProvider;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * 提供日志输出功能
 *
 */
public class FileLogger {

    /**
     * 控制日志是否输出
     */
    public static boolean enabled = false;

    /**
     * 日志文件的大小最大值（MB）
     */
    public static int maxFileSizeMb = 20;

    /**
     * 写多少条后刷新到文件
     */
    public static int flushThreshold = 0;

    /**
     * 日志文件
     */
    private static File logFile = null;

    /**
     * 写入日志文本的缓冲区
     */
    private static List<String> buffer = new LinkedList<>();

    /**
     * 输出一条日志
     *
     * @param tag    日志Tag
     * @param format 格式化字符串
     * @param args   参数
     */
    public static void log(String tag, String format, Object... args) {
        // When logging is disabled the method returns before any formatting is done.
        if (!enabled)
            return;

        synchronized (FileLogger.class) {
            try {
                // Each entry is "[tag]message" with a CRLF line end: tag "net" and message "ok"
                // give "[net]ok\r\n". A bad format string throws here, and the outer catch drops
                // the line.
                buffer.add(String.format("[%s]%s\r\n", tag, String.format(format, args)));
                // With the default flushThreshold of 0 this holds on every call, so each line is
                // written at once; a threshold of 5 would write in batches of five.
                if (buffer.size() >= flushThreshold) {
                    // The file is resolved once and later calls reuse logFile.
                    if (logFile == null) {
                        try {
                            String sk = SecretKeyProvider.getInstance().getKey();
                            if (sk == null)
                                return;

                            Context ctx = AppContext.getContext();
                            if (ctx == null)
                                return;

                            String packageName = ctx.getPackageName();
                            String processName = ProcessUtils.getProcessName(ctx);
                            String simpleProcess;
                            // Shortens the process name: the package's own process becomes "main",
                            // and a process such as com.a:push in package com.a becomes push. Any
                            // other name keeps its text, with colons turned into underscores.
                            if (processName.equals(packageName)) {
                                simpleProcess = "main";
                            } else if (processName.startsWith(packageName) && processName.length() > packageName.length() + 1) {
                                simpleProcess = processName.substring(packageName.length() + 1).replace(':', '_');
                            } else {
                                simpleProcess = processName.replace(':', '_');
                            }
                            // For example, package com.a in process com.a:push with key K gives
                            // <external storage>/tencent/tbs/miniqb/com.a/push_K.txt.
                            String path = String.format("%s/tencent/tbs/miniqb/%s/%s_%s.txt", Environment.getExternalStorageDirectory(), packageName, simpleProcess, sk);
                            logFile = new File(path);
                            logFile.getParentFile().mkdirs();
                            // A missing or oversized file is recreated empty; with maxFileSizeMb
                            // at 20 the limit is 20971520 bytes. An existing file instead gets a
                            // separator line placed first in the buffer, which sets this process's
                            // lines apart from earlier content.
                            if (!logFile.exists() || logFile.length() > (maxFileSizeMb * 1024 * 1024)) {
                                logFile.delete();
                                logFile.createNewFile();
                            } else {
                                buffer.add(0, "###--------------------------### \r\n");
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    // write to file
                    if (logFile != null) {
                        FileWriter writer = null;
                        try {
                            // The file is opened in append mode for each flush and closed
                            // afterwards, so no handle stays open between calls.
                            writer = new FileWriter(logFile, true);
                            for (int i = 0; i < buffer.size(); i++) {
                                writer.append(buffer.get(i));
                            }
                            writer.flush();
                            writer.close();
                        } catch (Exception e) {
                            if (writer != null) {
                                writer.close();
                            }
                        }
                    }

                    // The buffer is cleared even when no file could be resolved, so those lines
                    // are dropped rather than kept for a later attempt.
                    buffer.clear();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
