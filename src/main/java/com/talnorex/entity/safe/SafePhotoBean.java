/*
 * Photo record that ties a case number to a photo's path, name and date, plus an optional type.
 * Every field is a String and nothing is parsed or checked.
 */
package com.talnorex.entity.safe;

public class SafePhotoBean {
    private String caseNumber;
    private String photoPath;
    private String photoName;
    private String photoDate;

    /* 类型 */
    private String type;

    /**
     * @param caseNumber 案件号
     * @param photoPath  照片路径
     * @param photoName  照片名字
     * @param photoDate  照片日期
     */
    public SafePhotoBean(String caseNumber, String photoPath, String photoName, String photoDate) {
        // The four-argument form leaves type null, so readers of getType must allow for that
        // unless setType is called afterwards.
        this.caseNumber = caseNumber;
        this.photoPath = photoPath;
        this.photoName = photoName;
        this.photoDate = photoDate;
    }

    /**
     * @param caseNumber 案件号
     * @param type       类型
     * @param photoPath  照片路径
     * @param photoName  照片名字
     * @param photoDate  照片日期
     */
    public SafePhotoBean(String caseNumber, String type, String photoPath, String photoName, String photoDate) {
        // Here type comes second, before photoPath. Every argument is a String, so swapped
        // arguments still compile and only show up as wrong data at run time.
        this.caseNumber = caseNumber;
        this.type = type;
        this.photoPath = photoPath;
        this.photoName = photoName;
        this.photoDate = photoDate;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
