/*
 * One credit-priced fee item, a field-for-field twin of CaseCashPriceMode with the credit prefix,
 * linked to a case fee record through creditCaseFeeId. It is Serializable and uses boxed fields,
 * so absent values are null and must be checked before unboxing.
 */
package com.talnorex.entity;

import java.io.Serializable;

public class CaseCreditPriceMode implements Serializable {
    private Long    id;
    private Long    creditCaseFeeId;
    private String creditName;
    /**
     * creditPriceType and creditFeeType are integer codes defined outside this class and are not
     * checked here.
     */
    private Integer creditPriceType;
    private Double creditPrice;
    private Integer creditCount;
    private Integer creditFeeType;
    /**
     * creditFee is stored as given and is not derived here from creditPrice times creditCount.
     */
    private Double creditFee;
    /**
     * An Integer flag rather than a boolean, so null is possible.
     */
    private Integer creditChecked;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCreditCaseFeeId() {
        return creditCaseFeeId;
    }

    public void setCreditCaseFeeId(Long creditCaseFeeId) {
        this.creditCaseFeeId = creditCaseFeeId;
    }

    public String getCreditName() {
        return creditName;
    }

    public void setCreditName(String creditName) {
        this.creditName = creditName;
    }

    public Integer getCreditPriceType() {
        return creditPriceType;
    }

    public void setCreditPriceType(Integer creditPriceType) {
        this.creditPriceType = creditPriceType;
    }

    public Double getCreditPrice() {
        return creditPrice;
    }

    public void setCreditPrice(Double creditPrice) {
        this.creditPrice = creditPrice;
    }

    public Integer getCreditCount() {
        return creditCount;
    }

    public void setCreditCount(Integer creditCount) {
        this.creditCount = creditCount;
    }

    public Integer getCreditFeeType() {
        return creditFeeType;
    }

    public void setCreditFeeType(Integer creditFeeType) {
        this.creditFeeType = creditFeeType;
    }

    public Double getCreditFee() {
        return creditFee;
    }

    public void setCreditFee(Double creditFee) {
        this.creditFee = creditFee;
    }

    public Integer getCreditChecked() {
        return creditChecked;
    }

    public void setCreditChecked(Integer creditChecked) {
        this.creditChecked = creditChecked;
    }
}
