/*
 * Runs Task objects on one of two thread pools chosen by task.isPendingTask(). Pending tasks go to
 * pendingExecutor, which the constructor points at the six-thread workExecutor; all others go to
 * the five-thread ioExecutor. A waiting list holds pending tasks only while pendingExecutor is
 * null. execute, startTask and cancelTask synchronize on the instance, and cancelTask routes a
 * task the same way execute did so that it is removed from the right queue.
 */
package com.tencent.mtt.miniqb.basemodule.task;

import android.annotation.SuppressLint;
import android.os.Build;

import com.evlabex.tencent.task.Task;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static TaskExecutor instance = null;
    /**
     * 等待队列，pendingExecutor 为空时任务放在这里
     */
    private ArrayList<Task> waitingTasks;
    private ThreadPoolExecutor pendingExecutor; // 等待线程池

    private ThreadPoolExecutor workExecutor;
    /**
     * Core size equals maximum size and the queue is unbounded, so the pool never grows past five
     * threads and extra tasks wait in the queue.
     */
    private ThreadPoolExecutor ioExecutor = new ThreadPoolExecutor(5, 5, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public TaskExecutor() {
        // allowCoreThreadTimeOut lets idle core threads exit after the 10-second keep-alive; it is
        // only called on API 9 and above.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            ioExecutor.allowCoreThreadTimeOut(true);
        }
        // 给6个线程
        workExecutor = new ThreadPoolExecutor(6, 6, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            workExecutor.allowCoreThreadTimeOut(true);
        }
        pendingExecutor = workExecutor;
        waitingTasks = new ArrayList<Task>();
    }

    public synchronized void execute(Task task) {
        if (task != null) {
            if (!task.canExecute()) {
            }
            if (task.isPendingTask()) {
                if (pendingExecutor == null) { // pendingExecutor 为空就先扔到等待队列
                    waitingTasks.add(task);
                } else {
                    try {
                        // An OutOfMemoryError thrown while handing the task over is swallowed, and
                        // the task is then not run.
                        pendingExecutor.execute(task);
                    } catch (OutOfMemoryError e) {
                    }
                }
            } else {
                try {
                    ioExecutor.execute(task);
                } catch (OutOfMemoryError e) {

                }
            }
        }
    }

    public synchronized void startTask(Task task) {
        if (task != null) {
            task.start();
        }
    }

    public synchronized void cancelTask(Task task) {
        if (task != null) {
            // 状态为 3 或 5 的任务不再处理
            if (task.status != 3 && task
                    .status != 5) {
                // remove only succeeds while the task is still waiting in a queue; a task already
                // running is left to task.cancel() below.
                if (task.isPendingTask()) {
                    if (pendingExecutor != null) {
                        pendingExecutor.remove(task);
                    } else {
                        waitingTasks.remove(task);
                    }
                } else {
                    ioExecutor.remove(task);
                }

                task.cancel();
            }
        }
    }


    /**
     * 移除任务，等同于取消任务
     */
    public synchronized void removeTask(Task task) {
        this.cancelTask(task);
    }
}
