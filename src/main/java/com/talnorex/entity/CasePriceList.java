/*
 * Groups a case's credit-priced and cash-priced fee items into two separate lists and can be
 * serialized as a whole.
 */
package com.talnorex.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Both lists are null until set, not empty, so a caller must check for null before iterating.
 */
public class CasePriceList implements Serializable {
    private List<CaseCreditPriceMode> caseCreditPriceModeList;
    private List<CaseCashPriceMode> caseCashPriceModeList;

    public List<CaseCreditPriceMode> getCaseCreditPriceModeList() {
        return caseCreditPriceModeList;
    }

    public void setCaseCreditPriceModeList(List<CaseCreditPriceMode> caseCreditPriceModeList) {
        this.caseCreditPriceModeList = caseCreditPriceModeList;
    }

    public List<CaseCashPriceMode> getCaseCashPriceModeList() {
        return caseCashPriceModeList;
    }

    public void setCaseCashPriceModeList(List<CaseCashPriceMode> caseCashPriceModeList) {
        this.caseCashPriceModeList = caseCashPriceModeList;
    }
}
