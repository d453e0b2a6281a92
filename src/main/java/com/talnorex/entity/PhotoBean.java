/*
 * Describes one photo: the task it belongs to, its type and sub-type, its local path, name and
 * date, and optionally the decoded Bitmap. The overloaded constructors differ only in whether they
 * set taskNumber and photoSubType, and any field a constructor skips stays null.
 */
package com.talnorex.entity;

import android.graphics.Bitmap;

public class PhotoBean {
    private String taskNumber;//工单编号
    private String photoType; //照片的类型
    private String photoPath; //照片的本地路径
    private String photoName; //照片的名字
    private String photoDate;

    /**
     * Holds the decoded image in memory alongside photoPath. It may be null when only the path is
     * known.
     */
    private Bitmap photo;

    private String photoSubType;

    private String photoSubName;

    /**
     * Leaves every field null, for filling through the setters.
     */
    public PhotoBean(){

    }

    /**
     * Sets every field except taskNumber.
     */
    public PhotoBean(String photoType, String photoPath, String photoName, String photoDate, Bitmap photo, String photoSubType, String photoSubName) {
        this.photoType = photoType;
        this.photoPath = photoPath;
        this.photoName = photoName;
        this.photoDate = photoDate;
        this.photo = photo;
        this.photoSubType = photoSubType;
        this.photoSubName = photoSubName;
    }

    /**
     * Sets every field except taskNumber and photoSubType.
     */
    public PhotoBean(String photoType, String photoPath, String photoName, String photoDate, Bitmap photo, String photoSubName) {
        this.photoType = photoType;
        this.photoPath = photoPath;
        this.photoName = photoName;
        this.photoDate = photoDate;
        this.photo = photo;
        this.photoSubName = photoSubName;
    }

    /**
     * Sets every field.
     */
    public PhotoBean(String taskNumber, String photoType, String photoPath, String photoName, String photoDate, Bitmap photo, String photoSubType, String photoSubName) {
        this.taskNumber = taskNumber;
        this.photoType = photoType;
        this.photoPath = photoPath;
        this.photoName = photoName;
        this.photoDate = photoDate;
        this.photo = photo;
        this.photoSubType = photoSubType;
        this.photoSubName = photoSubName;
    }

    /**
     * Sets every field except photoSubType.
     */
    public PhotoBean(String taskNumber, String photoType, String photoPath, String photoName, String photoDate, Bitmap photo, String photoSubName) {
        this.taskNumber = taskNumber;
        this.photoType = photoType;
        this.photoPath = photoPath;
        this.photoName = photoName;
        this.photoDate = photoDate;
        this.photo = photo;
        this.photoSubName = photoSubName;
    }

    public String getTaskNumber() {
        return taskNumber;
    }

    public void setTaskNumber(String taskNumber) {
        this.taskNumber = taskNumber;
    }

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getPhotoDate() {
        return photoDate;
    }

    public void setPhotoDate(String photoDate) {
        this.photoDate = photoDate;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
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
