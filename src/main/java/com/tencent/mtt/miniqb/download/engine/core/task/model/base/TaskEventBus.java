/*
 * Forwards task events to every registered TaskListener. Engine code calls post with one of the
 * event constants, and each listener gets the matching callback on the caller's thread, in
 * registration order.
 */
package com.tencent.mtt.miniqb.download.engine.core.task.model.base;

import com.evlabex.tencent.download.task.event.TaskListener;
import com.evlabex.tencent.task.Task;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载引擎的任务事件总线，把任务状态变化转给注册的监听（业务层 DownloadManager）
 */
public class TaskEventBus {
    public static final int EVENT_CREATED = 0;
    public static final int EVENT_STARTED = 1;
    public static final int EVENT_PROGRESS = 2;
    public static final int EVENT_COMPLETED = 3;
    public static final int EVENT_FAILED = 4;
    /**
     * Numbers that are none of the first five also end up in onTaskExtEvent.
     */
    public static final int EVENT_EXT = 5;

    static TaskEventBus instance = null;
    /**
     * Copy-on-write, so a listener registered during post is not called for that event.
     */
    final CopyOnWriteArrayList<TaskListener> listeners = new CopyOnWriteArrayList<TaskListener>();

    public static synchronized TaskEventBus getInstance() {
        if (instance == null) {
            instance = new TaskEventBus();
        }
        return instance;
    }

    public void register(TaskListener listener) {
        // Null listeners and ones already present (by equals) are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void post(int event, Task task) {
        // Calls run synchronously; post returns only after every listener has handled the event.
        for (TaskListener l : listeners) {
            switch (event) {
            case EVENT_CREATED:
                l.onTaskCreated(task);
                break;
            case EVENT_STARTED:
                l.onTaskStarted(task);
                break;
            case EVENT_PROGRESS:
                l.onTaskProgress(task);
                break;
            case EVENT_COMPLETED:
                l.onTaskCompleted(task);
                break;
            case EVENT_FAILED:
                l.onTaskFailed(task);
                break;
            default:
                l.onTaskExtEvent(task);
                break;
            }
        }
    }
}
