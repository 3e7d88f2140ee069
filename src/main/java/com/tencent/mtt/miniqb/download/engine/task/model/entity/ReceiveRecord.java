/*
 * Holds the byte count and time of one data receive, both public and mutable.
 */
package com.tencent.mtt.miniqb.download.engine.task.model.entity;

/**
 * 一次数据接收的记录：收到的字节数和时间
 */
public class ReceiveRecord {
    public long dataSize;
    public long receiveTime;

    public ReceiveRecord(long dataSize, long receiveTime) {
        this.dataSize = dataSize;
        this.receiveTime = receiveTime;
    }
}
