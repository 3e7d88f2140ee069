/*
 * Starts the download thread for a task: it trims the target file to the point where downloading
 * resumes, builds a single segment from that point, attaches a worker thread to the task,
 * registers the task with DownloadManager and starts the thread.
 */
package com.tencent.mtt.miniqb.download.engine.core.task.data.model;

import com.tencent.mtt.miniqb.download.engine.transfer.http.DataFile;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask2;
import com.tencent.mtt.miniqb.download.engine.transfer.http.Segment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 为任务开下载线程：一个分段，从已下载的位置（可续传时）接着写同一个文件
 */
public class DownloadDispatcher {
    /**
     * Created lazily and shared by all callers.
     */
    static DownloadDispatcher instance = null;

    public static synchronized DownloadDispatcher getInstance() {
        if (instance == null) {
            instance = new DownloadDispatcher();
        }
        return instance;
    }

    public void dispatch(DownloadTask task) {
        // The task's current run is cancelled before a new worker is attached.
        task.cancel();
        File file = new File(task.getFolder(), task.getFileName());
        long position = 0L;
        if (task.isResumable() && file.exists()) {
            // Resumes only from data both recorded and on disk: downloaded 5000 with a 4000-byte
            // file resumes at 4000; a non-resumable task starts at 0.
            position = Math.min(task.getDownloadedSize(), file.length());
        }
        if (file.exists() && file.length() > position) {
            // 丢掉续传位置之后的旧数据
            try {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                // Cuts the file to the resume position, so a non-resumable task's old file becomes
                // empty; an IOException leaves the file as it was.
                raf.setLength(position);
                raf.close();
            } catch (IOException e) {
            }
        }
        long total = task.getFileSize();
        // Passes total - 1 (9999 for a 10000-byte file), or -1 when the size is unknown, together
        // with the resume position.
        Segment segment = new Segment(0, new DataFile(file), 0L, total > 0 ? total - 1 : -1L, position);
        DownloadTask2 worker = DownloadTask2.create(task, segment, 0);
        worker.resumable = task.isResumable();
        task.attach(worker, segment);
        // The task is registered before its thread starts, so it is in the observer list while
        // running.
        DownloadManager.getInstance().track(task);
        worker.startThread();
    }
}
