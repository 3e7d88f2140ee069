/*
 * Writes downloaded data at absolute offsets into one target file and recycles the 16 KB blocks
 * that carry that data. Any thread gets a block from obtainBuffer, fills it and tags it with
 * setSource, and write stores it at its offset. write always returns the block to a static pool
 * shared by every DataFile. close marks the file closed, and blocks that arrive after that are
 * dropped.
 */
package com.tencent.mtt.miniqb.download.engine.transfer.http;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;

/**
 * 下载目标文件：各分段把读到的数据块按位置写入同一文件；数据块取自一个缓冲池（最多留存 POOL_SIZE 个）
 */
public class DataFile {
    /**
     * Cap on blocks kept for reuse; blocks returned beyond it are left for the garbage collector.
     */
    static final int POOL_SIZE = 16;
    /**
     * Shared by all files; every access locks on the list itself.
     */
    static final LinkedList<Buffer> pool = new LinkedList<Buffer>();

    final File file;
    RandomAccessFile raf;
    boolean closed;

    public DataFile(File file) {
        this.file = file;
    }

    /**
     * 优先复用池中的缓冲；读出错而没有归还的缓冲不会让池耗尽
     */
    public static Buffer obtainBuffer() {
        synchronized (pool) {
            if (!pool.isEmpty()) {
                return pool.poll();
            }
        }
        // Allocation happens outside the lock, since a new block needs no pool state.
        return new Buffer();
    }

    public static void recycleBuffer(Buffer buffer) {
        if (buffer == null) {
            return;
        }
        // Length is cleared so a reused block starts empty; its data bytes are not zeroed.
        buffer.length = 0;
        synchronized (pool) {
            if (pool.size() < POOL_SIZE) {
                pool.offer(buffer);
            }
        }
    }

    /**
     * 把数据块写到它记录的文件位置，写完归还缓冲；关闭后（任务已停止）的数据块丢弃
     */
    public synchronized void write(Buffer buffer) throws IOException {
        // The finally returns the block on every path, including a closed file and an IOException
        // from seek or write.
        try {
            if (closed) {
                return;
            }
            if (raf == null) {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Opened lazily on the first block; "rw" keeps existing contents, so a resumed
                // download writes over and past what is already on disk.
                raf = new RandomAccessFile(file, "rw");
            }
            // Seeking to the block's own position lets blocks arrive in any order.
            raf.seek(buffer.position);
            raf.write(buffer.data, 0, buffer.length);
        } finally {
            recycleBuffer(buffer);
        }
    }

    public synchronized void close() {
        // Set first, so a write that runs after close drops its block instead of reopening the
        // file.
        closed = true;
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
            }
            raf = null;
        }
    }

    public static class Buffer {
        public static int SIZE = 16 * 1024;
        public byte[] data = new byte[SIZE];
        public int length = 0;
        public int segmentId;
        int taskId;
        int workerId;
        long position;

        public void setSource(int taskId, int workerId, long position) {
            this.taskId = taskId;
            this.workerId = workerId;
            this.position = position;
        }
    }
}
