/*
 * Serializable read-only view of a task's cancelled, finished and paused flags.
 */
package com.tencent.mtt.miniqb.download.engine.tbsdownload;

import java.io.Serializable;

public interface DownloadTaskState extends Serializable {
    boolean isCancelled();

    boolean isFinished();

    boolean isPaused();
}
