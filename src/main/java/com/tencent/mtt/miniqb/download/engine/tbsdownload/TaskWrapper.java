package com.tencent.mtt.miniqb.download.engine.tbsdownload;

/**
 * Carries a caller's listener (a BusinessTask or BusinessInfo) through the DownloadEngine
 * contract; DownloadManagerProxy unwraps it again for BusinessEngine.
 */
public class TaskWrapper implements DownloadTask, DownloadTaskState {
    private final Object wrapped;

    public TaskWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public Object getWrapped() {
        return wrapped;
    }

    /**
     * This is only a carrier. All three state queries always report false.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }
}
