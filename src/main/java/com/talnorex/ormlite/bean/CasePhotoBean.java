/*
 * ORMLite-mapped row of the case_photo table, describing one photo waiting for upload: its case
 * number, task type, local file path, failure flag, retry counter and sub-type fields.
 * CasePhotoDao reads and changes these rows by taskPhotoName, and its update methods move isFail
 * and uploadCount, which start at false and 0.
 */
package com.talnorex.ormlite.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "case_photo")
public class CasePhotoBean {
    @DatabaseField(columnName = "caseNumber")
    private String caseNumber;

    @DatabaseField(columnName = "taskType")
    private String taskType;

    @DatabaseField(columnName = "filePath")
    private String filePath;

    /**
     * Splits rows into two groups. False rows come back from the DAO's queryAllLoading and
     * queryUploading, and true rows from queryFail and queryAllFail. updateFail sets the flag and
     * updateReLoad clears it.
     */
    @DatabaseField(columnName = "isFail")
    private boolean isFail = false;

    /**
     * Primary key. It is not generated, so the caller must set it before insert. A second row with
     * the same name cannot be created.
     */
    @DatabaseField(id = true, columnName = "taskPhotoName", allowGeneratedIdInsert = false)
    private String taskPhotoName;

    /**
     * updateCount raises this only while it is below 2, so through the DAO it runs 0, 1, 2.
     * updateReLoad puts it back to 0.
     */
    @DatabaseField(columnName = "uploadCount")
    private int uploadCount = 0;

    @DatabaseField(columnName = "code")
    private String code;

    @DatabaseField(columnName = "photoSubType")
    private String photoSubType;

    @DatabaseField(columnName = "photoSubName")
    private String photoSubName;

    public String getTaskPhotoName() {
        return taskPhotoName;
    }

    public void setTaskPhotoName(String taskPhotoName) {
        this.taskPhotoName = taskPhotoName;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isFail() {
        return isFail;
    }

    public void setFail(boolean fail) {
        isFail = fail;
    }

    public String getPhotoSubType() {
        return photoSubType;
    }

    public void setPhotoSubType(String photoSubType) {
        this.photoSubType = photoSubType;
    }

    public String getPhotoSubName() {
        return photoSubName;
    }

    public void setPhotoSubName(String photoSubName) {
        this.photoSubName = photoSubName;
    }
}
