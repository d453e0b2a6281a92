/*
 * Maps one recording's upload state to a row of the ORMLite table "record", each field in a column
 * of the same name, with plain accessors between them.
 */
package com.talnorex.ormlite.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Upload state of one recording. recordName ("<millis>.mp3") is the key; isFail false means
 * still uploading, true means the upload failed. code is the Base64 copy of the file, kept to
 * rewrite the file when it is lost.
 */
@DatabaseTable(tableName = "record")
public class RecordBean {
    /**
     * Because id = true makes this the primary key, a second RecordBean with the same recordName
     * is the same row to ORMLite.
     */
    @DatabaseField(id = true, columnName = "recordName")
    private String recordName;

    @DatabaseField(columnName = "taskNumber")
    private String taskNumber;

    @DatabaseField(columnName = "file")
    private String file;

    @DatabaseField(columnName = "recordRemark")
    private String recordRemark;

    @DatabaseField(columnName = "recordDate")
    private String recordDate;

    /**
     * recordDate and fileSize are stored as text, so SQL ordering or comparison on them works on
     * characters, not on numbers or dates.
     */
    @DatabaseField(columnName = "fileSize")
    private String fileSize;

    /**
     * A primitive boolean defaults to false, so a record stored without setFail(true) reads as
     * still uploading.
     */
    @DatabaseField(columnName = "isFail")
    private boolean isFail;

    /**
     * Changing a columnName changes the schema; an installed app gets it only after
     * DbHelper.DATABASE_VERSION rises, when DatabaseHelper.onUpgrade drops this table with its
     * rows.
     */
    @DatabaseField(columnName = "code")
    private String code;

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getTaskNumber() {
        return taskNumber;
    }

    public void setTaskNumber(String taskNumber) {
        this.taskNumber = taskNumber;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getRecordRemark() {
        return recordRemark;
    }

    public void setRecordRemark(String recordRemark) {
        this.recordRemark = recordRemark;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFail(boolean fail) {
        this.isFail = fail;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
