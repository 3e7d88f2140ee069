/*
 * Keeps the engine's running-task list and performs start, pause, stop and removal of tasks. Tasks
 * come from DownloadEngine by id; DownloadDispatcher starts them and calls track, while the stop
 * paths cancel the worker, untrack the task, update state or files and post an extended event on
 * TaskEventBus. shutdown stops every tracked task and quits the looper behind the handler set by
 * setHandler.
 */
package com.tencent.mtt.miniqb.download.engine.core.task.data.model;

import android.content.Context;
import android.os.Handler;

import com.tencent.mtt.miniqb.download.engine.core.task.model.base.TaskEventBus;
import com.tencent.mtt.miniqb.download.engine.database.DownloadEngine;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载引擎的调度核心：在调度线程上启动、暂停、重下和删除任务，并登记运行中的任务
 */
public class DownloadManager {
    static DownloadManager instance = null;
    final Context context;
    Handler handler;
    /**
     * Copy-on-write so untrack and shutdown can remove entries while iterating over a snapshot.
     */
    final CopyOnWriteArrayList<DownloadTask.TaskObserver> observers = new CopyOnWriteArrayList<DownloadTask.TaskObserver>();

    DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later contexts are ignored.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    static synchronized DownloadManager getInstance() {
        // If no instance exists yet, one is created with a null context.
        return getInstance(null);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 停掉全部下载线程并结束调度线程
     */
    public void shutdown() {
        // Each tracked task is cancelled and then persisted, before the list is cleared.
        for (DownloadTask.TaskObserver observer : observers) {
            observer.getTask().cancel();
            observer.getTask().persist();
        }
        observers.clear();
        if (handler != null) {
            // Quitting the handler's looper ends the thread that runs queued work; nothing more is
            // processed after this.
            handler.getLooper().quit();
        }
    }

    /**
     * 启动所有等待中的任务，以及网络恢复后可重试的暂停任务
     */
    public void resumeAll() {
        for (DownloadTask task : DownloadEngine.loadTasks()) {
            // Picks idle tasks that are waiting (0) or paused (6) and retryable; running tasks are
            // left alone.
            if (!task.isRunning() && (task.getStatus() == 0 || (task.getStatus() == 6 && task.isRetryable()))) {
                // The paused-by-network mark is cleared and status set to 1 before dispatch, so
                // the task reads as downloading once its thread starts.
                task.setPausedByNetwork(false, false);
                task.setStatus((byte) 1);
                DownloadDispatcher.getInstance().dispatch(task);
            }
        }
    }

    /**
     * 停止任务；deleteFile 删除已下载的文件，remove 删除任务记录
     */
    public void setTaskState(int id, boolean deleteFile, boolean remove) {
        DownloadTask task = DownloadEngine.getTaskById(id);
        if (task == null) {
            return;
        }
        // Order is cancel, untrack, then delete files, then drop the record and notify; an unknown
        // id does nothing.
        task.cancel();
        untrack(id);
        if (deleteFile) {
            task.deleteFiles();
        }
        if (remove) {
            DownloadEngine.deleteTask(task);
            TaskEventBus.getInstance().post(TaskEventBus.EVENT_EXT, task);
        }
    }

    /**
     * 暂停请求（状态 11）：停掉线程，记为暂停
     */
    public void dispatchTask(DownloadTask task) {
        task.cancel();
        untrack(task.getId());
        // Status 6 is persisted before listeners hear about it, so they read the paused state.
        task.setStatus((byte) 6);
        task.persist();
        TaskEventBus.getInstance().post(TaskEventBus.EVENT_EXT, task);
    }

    public void removeTask(int id) {
        // Removes the record and keeps the downloaded file.
        setTaskState(id, false, true);
    }

    public List<DownloadTask.TaskObserver> getTaskObservers() {
        return observers;
    }

    void track(DownloadTask task) {
        // Untracking first keeps at most one observer per task id, and also drops observers of
        // tasks that stopped.
        untrack(task.getId());
        observers.add(new DownloadTask.TaskObserver(task));
    }

    void untrack(int id) {
        for (DownloadTask.TaskObserver observer : observers) {
            // Removes the observer for this id and any observer whose task is no longer running.
            if (observer.matches(id) || !observer.getTask().isRunning()) {
                observers.remove(observer);
            }
        }
    }
}
