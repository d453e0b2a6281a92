package com.talnorex.entity;

/**
 * A photo kind that a customer asks for within one photo type.
 */
public class CustomePhotoTypeBean {
    private String photoSubType;
    private String photoSubName;

    public String getPhotoSubType() {
        return photoSubType;
    }

    public String getPhotoSubName() {
        return photoSubName;
    }
}
