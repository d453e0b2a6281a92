/*
 * One cash-priced fee item attached to a case fee record through cashCaseFeeId. It implements
 * Serializable so it can be passed along inside CasePriceList. All fields are boxed types, so a
 * field missing from the data stays null rather than 0, and callers must check for null before
 * unboxing.
 */
package com.talnorex.entity;

import java.io.Serializable;

public class CaseCashPriceMode implements Serializable {
    private Long    id;
    private Long    cashCaseFeeId;
    private String cashName;
    /**
     * cashPriceType and cashFeeType are integer codes whose meaning is set outside this class.
     * Nothing here checks their range.
     */
    private Integer cashPriceType;
    private Double cashPrice;
    private Integer cashCount;
    private Integer cashFeeType;
    /**
     * cashFee is a separate stored value. It is not computed here from cashPrice and cashCount.
     */
    private Double cashFee;
    /**
     * cashChecked is an Integer flag, not a boolean, so it can hold null as well as any number.
     */
    private Integer cashChecked;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCashCaseFeeId() {
        return cashCaseFeeId;
    }

    public void setCashCaseFeeId(Long cashCaseFeeId) {
        this.cashCaseFeeId = cashCaseFeeId;
    }

    public String getCashName() {
        return cashName;
    }

    public void setCashName(String cashName) {
        this.cashName = cashName;
    }

    public Integer getCashPriceType() {
        return cashPriceType;
    }

    public void setCashPriceType(Integer cashPriceType) {
        this.cashPriceType = cashPriceType;
    }

    public Double getCashPrice() {
        return cashPrice;
    }

    public void setCashPrice(Double cashPrice) {
        this.cashPrice = cashPrice;
    }

    public Integer getCashCount() {
        return cashCount;
    }

    public void setCashCount(Integer cashCount) {
        this.cashCount = cashCount;
    }

    public Integer getCashFeeType() {
        return cashFeeType;
    }

    public void setCashFeeType(Integer cashFeeType) {
        this.cashFeeType = cashFeeType;
    }

    public Double getCashFee() {
        return cashFee;
    }

    public void setCashFee(Double cashFee) {
        this.cashFee = cashFee;
    }

    public Integer getCashChecked() {
        return cashChecked;
    }

    public void setCashChecked(Integer cashChecked) {
        this.cashChecked = cashChecked;
    }
}
