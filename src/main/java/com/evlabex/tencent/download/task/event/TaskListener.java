/*
 * Implementers must supply all six callbacks, each given the Task concerned, even those they do
 * nothing with.
 */
package com.evlabex.tencent.download.task.event;

import com.evlabex.tencent.task.Task;

/**
 * 下载任务事件监听：任务的创建、开始、进度、完成、失败，其余状态变化（暂停、删除）走 onTaskExtEvent
 */
public interface TaskListener {

    void onTaskCreated(Task task);

    void onTaskStarted(Task task);

    void onTaskProgress(Task task);

    void onTaskCompleted(Task task);

    void onTaskFailed(Task task);

    void onTaskExtEvent(Task task);
}
