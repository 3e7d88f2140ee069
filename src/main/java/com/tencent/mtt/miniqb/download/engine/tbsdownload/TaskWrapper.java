package com.tencent.mtt.miniqb.download.engine.tbsdownload;

/**
 * Carries a caller's listener (a BusinessTask or BusinessInfo) through the DownloadEngine
 * contract; DownloadManagerProxy unwraps it again for BusinessEngine.
 */
public class TaskWrapper implements DownloadTask, DownloadTaskState {
    private final Object wrapped;
    boolean cancelled;
    boolean finished;
    boolean paused;

    public TaskWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public Object getWrapped() {
        return wrapped;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }
}
