/*
 * Wraps a list of CustomePhotoTypeBean, which is null until set.
 */
package com.talnorex.entity;

import java.util.List;

public class CustomePhotoTypeList {
    private List<CustomePhotoTypeBean> customePhotoTypeList;

    public List<CustomePhotoTypeBean> getCustomePhotoTypeList() {
        return customePhotoTypeList;
    }

    public void setCustomePhotoTypeList(List<CustomePhotoTypeBean> customePhotoTypeList) {
        this.customePhotoTypeList = customePhotoTypeList;
    }
}
