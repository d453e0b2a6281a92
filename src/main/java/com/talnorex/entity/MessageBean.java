package com.talnorex.entity;

/**
 * One message of the message list. createTime is in epoch milliseconds.
 */
public class MessageBean {
    private long createTime;
    private String msgContent;
    private String taskNumber;

    public long getCreateTime() {
        return createTime;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getTaskNumber() {
        return taskNumber;
    }
}
