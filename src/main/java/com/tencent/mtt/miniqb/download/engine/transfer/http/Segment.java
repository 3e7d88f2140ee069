/*
 * Tracks one contiguous byte range of a download and how far into it writing has reached. The
 * thread advances position with addDownloaded as blocks are read, and the owning task reads
 * getPosition as live progress. setPosition and setRangeEnd change the range after the server
 * responds. Methods that touch position, rangeEnd and downloaded are synchronized, because the
 * transfer thread and readers on other threads share them.
 */
package com.tencent.mtt.miniqb.download.engine.transfer.http;

/**
 * 下载分段：文件中 [rangeStart, rangeEnd] 一段（rangeEnd 为 -1 时不限结尾），position 为下一个要写的位置
 */
public class Segment {
    public int id;
    long rangeStart;
    long rangeEnd;
    long position;
    /**
     * Bytes written into this segment so far.
     */
    long downloaded = 0;
    final DataFile file;

    public Segment(int id, DataFile file, long rangeStart, long rangeEnd, long position) {
        this.id = id;
        this.file = file;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.position = position;
    }

    public synchronized boolean isFinished() {
        // An open end (-1) never finishes; e.g. rangeEnd 4999 finishes once position reaches 5000.
        return rangeEnd != -1L && position > rangeEnd;
    }

    public synchronized long getPosition() {
        return position;
    }

    public synchronized void setPosition(long position) {
        this.position = position;
        // Recomputes the count from the start of the range, clamped at zero, e.g. start 1000 and
        // position 0 gives 0.
        this.downloaded = Math.max(0L, position - rangeStart);
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public synchronized long getRangeEnd() {
        return rangeEnd;
    }

    public synchronized void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public synchronized void addDownloaded(int length) {
        position += length;
        // Both counters move together, so position stays rangeStart plus downloaded until
        // setPosition resets them.
        downloaded += length;
    }

    public synchronized long getDownloadedLength() {
        return downloaded;
    }

    public DataFile getFile() {
        return file;
    }
}
