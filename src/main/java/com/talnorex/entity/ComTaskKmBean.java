/*
 * Settlement figures for a task: platform settlement payment details in PayInfo, plus service fees
 * in credit and in cash, both kept as strings.
 */
package com.talnorex.entity;

public class ComTaskKmBean {

    /**
     * 平台结算费用
     */
    private PayInfo platSettlementCash;
    private String serviceFeesCredit;//积分
    /**
     * 现金, the cash counterpart to serviceFeesCredit.
     */
    private String serviceFeesCash;

    public PayInfo getPlatSettlementCash() {
        return platSettlementCash;
    }

    public void setPlatSettlementCash(PayInfo platSettlementCash) {
        this.platSettlementCash = platSettlementCash;
    }

    public String getServiceFeesCredit() {
        return serviceFeesCredit;
    }

    public void setServiceFeesCredit(String serviceFeesCredit) {
        this.serviceFeesCredit = serviceFeesCredit;
    }

    public String getServiceFeesCash() {
        return serviceFeesCash;
    }

    public void setServiceFeesCash(String serviceFeesCash) {
        this.serviceFeesCash = serviceFeesCash;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing ComTaskKmBean
     * instance.
     */
    public class PayInfo{
        /**
         * 平台结算二维码编号
         */
        private String cashNumber;
        /**
         * payCodesUrl : 支付二维码的图片路径
         */
        private String payCodesUrl;
        /**
         * A primitive double, so it reads 0.0 when never set, unlike the String fields, which read
         * null.
         */
        private double payFee;

        public String getCashNumber() {
            return cashNumber;
        }

        public void setCashNumber(String cashNumber) {
            this.cashNumber = cashNumber;
        }

        public String getPayCodesUrl() {
            return payCodesUrl;
        }

        public void setPayCodesUrl(String payCodesUrl) {
            this.payCodesUrl = payCodesUrl;
        }

        public double getPayFee() {
            return payFee;
        }

        public void setPayFee(double payFee) {
            this.payFee = payFee;
        }
    }
}
