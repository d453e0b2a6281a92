/*
 * Maps one pushed message to a row of the ORMLite table "msg", each field in a column of the same
 * name; taskId and driverId can be written but are read only through the table.
 */
package com.talnorex.ormlite.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A message pushed by the server, kept for the floating message list. msgId is the key;
 * time is in epoch milliseconds.
 */
@DatabaseTable(tableName = "msg")
public class MsgBean {
    /**
     * With id = true, msgId is the primary key, so a second message with the same msgId can never
     * add a second row; it updates or fails depending on the DAO call used.
     */
    @DatabaseField(id = true, columnName = "msgId")
    private String msgId;

    @DatabaseField(columnName = "taskId")
    private String taskId;

    @DatabaseField(columnName = "driverId")
    private String driverId;

    @DatabaseField(columnName = "type")
    private String type;

    @DatabaseField(columnName = "content")
    private String content;

    /**
     * Stored as an integer, so sorting on this column orders messages numerically by time.
     */
    @DatabaseField(columnName = "time")
    private long time;

    /**
     * A primitive boolean defaults to false, so a message stored without setReaded(true) counts as
     * unread.
     */
    @DatabaseField(columnName = "isReaded")
    private boolean isReaded;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        this.isReaded = readed;
    }
}
