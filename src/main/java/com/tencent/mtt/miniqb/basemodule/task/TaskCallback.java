package com.tencent.mtt.miniqb.basemodule.task;

import com.evlabex.tencent.task.Task;
import com.evlabex.tencent.task.TaskListener;

/**
 * A TaskListener for callers that only care how a task ends: onComplete comes as
 * onTaskCompleted and onFail as onTaskFailed.
 */
public class TaskCallback implements TaskListener {

    public void onTaskCompleted(Task task) {
    }

    public void onTaskFailed(Task task) {
    }

    @Override
    public void onStart(Task task) {
    }

    @Override
    public void onConnect(Task task) {
    }

    @Override
    public void onSend(Task task) {
    }

    @Override
    public void onReceive(Task task) {
    }

    @Override
    public void onComplete(Task task) {
        onTaskCompleted(task);
    }

    @Override
    public void onFail(Task task) {
        onTaskFailed(task);
    }
}
