/*
 * Gathers one policy holder's entries as a caller fills them in. Each field has a setter, and all
 * but type have a getter; nothing here checks a value, so any field may be null or empty when
 * read.
 */
package com.talnorex.entity.safe;

/**
 * A policy holder of the accident insurance (type "1" driver, "2" passenger). idCardType is
 * a SafeIdCardTypeBean nodeId.
 */
public class SafePolicyHoldersModeBean {
    /**
     * All seven fields are strings, so count and photoNumber hold their numbers as text and a
     * caller must parse them.
     */
    private String name;
    private String phone;
    private String idCard;
    private String idCardType;
    private String count;
    private String photoNumber;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPhotoNumber() {
        return photoNumber;
    }

    public void setPhotoNumber(String photoNumber) {
        this.photoNumber = photoNumber;
    }

    public void setType(String type) {
        this.type = type;
    }
}
