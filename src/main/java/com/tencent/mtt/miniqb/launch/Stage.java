/*
 * Base class for one launch stage. execute does the stage's work with the shared ParamStore and
 * returns success, which EventManager.runStep records through setFinished.
 */
package com.tencent.mtt.miniqb.launch;

/**
 * 启动阶段
 *
 */
public abstract class Stage {

    protected EventManager manager;

    protected Stage previous;

    protected boolean finished = false;

    protected Stage(EventManager manager, Stage previous) {
        this.manager = manager;
        this.previous = previous;
        this.finished = false;
    }

    protected void setFinished(boolean value) {
        finished = value;
    }

    public boolean isFinished() {
        return finished;
    }

    public abstract boolean execute(ParamStore params);
}
