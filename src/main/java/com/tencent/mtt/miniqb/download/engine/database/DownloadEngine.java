/*
 * Keeps one in-memory task object per row of the download table, keyed by id, and is the single
 * place where tasks are added, found and removed. loadTasks reads the table once into the map, and
 * the query methods filter copies of its values, so callers share task objects but not the map.
 * addTask inserts a row to obtain an id before the task enters the map, and deleteTask drops it
 * from the map after handing it to the writer. loadSchedule returns the table's tasks that the
 * scheduler has not yet received, each only once.
 */
package com.tencent.mtt.miniqb.download.engine.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlabex.tencent.context.ContextHolder;
import com.tencent.mtt.miniqb.download.engine.core.storage.util.TaskDbMapper;
import com.tencent.mtt.miniqb.download.engine.core.task.model.base.TaskEventBus;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 下载任务仓库：download 表（DownloadWriter）的行在内存中各对应一个任务对象，调度、下载线程和界面共用这些对象
 */
public class DownloadEngine {
    /**
     * Insertion order follows the table's id order on load, then the order of addTask calls.
     */
    static final LinkedHashMap<Integer, DownloadTask> tasks = new LinkedHashMap<Integer, DownloadTask>();
    static boolean loaded = false;
    /** 从表中读出（上次运行留下）而尚未交给调度恢复的任务 */
    static final List<DownloadTask> restored = new ArrayList<DownloadTask>();

    /**
     * 首次调用时从表中读出全部任务
     */
    public static synchronized List<DownloadTask> loadTasks() {
        if (!loaded) {
            // Set before querying, so a failed query is not retried until loadSchedule resets the
            // flag.
            loaded = true;
            Cursor cursor = null;
            try {
                cursor = DownloadDatabase.DownloadWriter.getInstance().query("download", null, null, null, "id");
                while (cursor != null && cursor.moveToNext()) {
                    ContentValues values = TaskDbMapper.fromCursor(cursor);
                    int id = values.getAsInteger("id");
                    // Ids already in memory keep their existing object, so a re-read never
                    // replaces a task that others hold.
                    if (!tasks.containsKey(id)) {
                        DownloadTask task = TaskDbMapper.createTask(ContextHolder.getContext(), values);
                        tasks.put(id, task);
                        restored.add(task);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Returns a copy, so callers may sort or remove entries without touching the map.
        return new ArrayList<DownloadTask>(tasks.values());
    }

    /**
     * 引擎启动时要恢复的任务：表中读出的记录，不含本次运行中新加的任务
     */
    public static synchronized List<DownloadTask> loadSchedule() {
        // Forces a fresh read of the table; only rows whose id is not yet in memory become new
        // tasks.
        loaded = false;
        loadTasks();
        List<DownloadTask> list = new ArrayList<DownloadTask>(restored);
        // Cleared so the next loadSchedule does not return the same tasks again.
        restored.clear();
        return list;
    }

    /**
     * 按创建时间从新到旧
     */
    public static List<DownloadTask> getAllTasks() {
        List<DownloadTask> list = loadTasks();
        Collections.sort(list, new Comparator<DownloadTask>() {
            @Override
            public int compare(DownloadTask a, DownloadTask b) {
                // Later createTime comes first: times 200 and 100 give 200 then 100; with both at
                // 100, ids 7 and 3 give 7 then 3.
                return a.getCreateTime() == b.getCreateTime() ? b.getId() - a.getId()
                        : (a.getCreateTime() < b.getCreateTime() ? 1 : -1);
            }
        });
        return list;
    }

    /**
     * 未完成的任务；includeBackground 为 false 时不含后台任务
     */
    public static List<DownloadTask> getTasks(boolean includeBackground) {
        List<DownloadTask> list = getPendingTasks();
        for (Iterator<DownloadTask> i = list.iterator(); i.hasNext(); ) {
            DownloadTask task = i.next();
            // Failed tasks (5) are always dropped; background tasks only when includeBackground is
            // false.
            if (task.getStatus() == 5 || (!includeBackground && task.isBackground())) {
                i.remove();
            }
        }
        return list;
    }

    /**
     * 待删除（状态 8、9、12）的任务不算
     */
    public static DownloadTask getTaskByUrl(String url) {
        for (DownloadTask task : loadTasks()) {
            byte status = task.getStatus();
            // A null url never matches, and the first matching task in map order is returned.
            if (url != null && url.equals(task.getUrl()) && status != 8 && status != 9 && status != 12) {
                return task;
            }
        }
        return null;
    }

    /**
     * 以数据库记录为准查找
     */
    public static DownloadTask queryTaskByUrl(String url) {
        Cursor cursor = null;
        try {
            cursor = DownloadDatabase.DownloadWriter.getInstance().query("download", new String[]{"id"}, "url=?", new String[]{url}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Returns the in-memory task for the first matching row, or null if that id is not
                // in memory.
                return getTaskById(cursor.getInt(0));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static synchronized DownloadTask getTaskById(int id) {
        loadTasks();
        return tasks.get(id);
    }

    public static byte getTaskStatus(int id) {
        DownloadTask task = getTaskById(id);
        // -1 stands for an unknown id.
        return task == null ? -1 : task.getStatus();
    }

    /**
     * 新任务写入表中（得到 id）后交给调度
     */
    public static void addTask(DownloadTask task) {
        synchronized (DownloadEngine.class) {
            loadTasks();
            // Status 0 is set before the values are built, so the row is written as waiting.
            task.setStatus((byte) 0);
            ContentValues values = TaskDbMapper.toContentValues(task);
            // The id is dropped so the insert always gets a new id from the database.
            values.remove("id");
            task.setTaskId(DownloadDatabase.DownloadWriter.getInstance().insertValues(values));
            tasks.put(task.getId(), task);
        }
        // Posted outside the lock, so listeners do not run while the class lock is held.
        TaskEventBus.getInstance().post(TaskEventBus.EVENT_CREATED, task);
    }

    public static List<DownloadTask> getDownloadingTasks() {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        for (DownloadTask task : loadTasks()) {
            // Waiting (0) and downloading (1, 2) statuses.
            if (task.getStatus() == 0 || task.getStatus() == 1 || task.getStatus() == 2) {
                list.add(task);
            }
        }
        return list;
    }

    public static List<DownloadTask> getPendingTasks() {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        for (DownloadTask task : loadTasks()) {
            // Every status but 3 counts as pending, failed tasks included.
            if (task.getStatus() != 3) {
                list.add(task);
            }
        }
        return list;
    }

    public static synchronized void saveTask(DownloadTask task) {
        // A task without an id has no row yet and is not stored or persisted.
        if (task.getId() != -1) {
            tasks.put(task.getId(), task);
            task.persist();
        }
    }

    public static void writeValues(ContentValues values, boolean notify) {
        Integer id = values.getAsInteger("id");
        // Values without an id are not written.
        if (id != null) {
            DownloadDatabase.DownloadWriter.getInstance().updateById(values, id, notify);
        }
    }

    /**
     * 删除任务记录
     */
    public static void deleteTask(DownloadTask task) {
        // The writer gets the task before it leaves the map.
        DownloadDatabase.DownloadWriter.getInstance().saveAndNotify(task);
        synchronized (DownloadEngine.class) {
            tasks.remove(task.getId());
        }
    }
}
