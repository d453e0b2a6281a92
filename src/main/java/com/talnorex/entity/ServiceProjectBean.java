/*
 * One priced service item with an id, name, price and remark. All fields are Strings and it
 * implements Serializable.
 */
package com.talnorex.entity;

import java.io.Serializable;

public class ServiceProjectBean implements Serializable {
    private String priceParamId;
    private String priceParamName;
    /**
     * The price is a String, so a caller must parse it before doing any arithmetic, and it may be
     * null or not a number.
     */
    private String priceParamPrice;
    private String priceParamRemark;

    public String getPriceParamId() {
        return priceParamId;
    }

    public void setPriceParamId(String priceParamId) {
        this.priceParamId = priceParamId;
    }

    public String getPriceParamName() {
        return priceParamName;
    }

    public void setPriceParamName(String priceParamName) {
        this.priceParamName = priceParamName;
    }

    public String getPriceParamPrice() {
        return priceParamPrice;
    }

    public void setPriceParamPrice(String priceParamPrice) {
        this.priceParamPrice = priceParamPrice;
    }

    public String getPriceParamRemark() {
        return priceParamRemark;
    }

    public void setPriceParamRemark(String priceParamRemark) {
        this.priceParamRemark = priceParamRemark;
    }
}
