package com.talnorex.entity.netty;

/**
 * The data of a task message pushed by the server. msgCreateTime is in epoch milliseconds,
 * 0 when the server gave none.
 */
public class HataHanderBean {
    private String taskId;
    private String msgId;
    private String driverId;
    private long msgCreateTime;

    public String getTaskId() {
        return taskId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getDriverId() {
        return driverId;
    }

    public long getMsgCreateTime() {
        return msgCreateTime;
    }
}
