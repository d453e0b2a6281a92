/*
 * Bundles a case number, a structured public liability entry, a list of policy holders and a facId
 * string behind plain getters and setters, with no checks.
 */
package com.talnorex.entity.safe;

import java.util.List;

/**
 * 安全检查实体
 */
public class SafePiccInfoModeBean {
    //案件号
    private String caseNum;

    //公众责任险
    private SafePublicLiabilityModeBean publicLiabilityInsurance;

    //投保人
    private List<SafePolicyHoldersModeBean> policyHolders;

    private String facId;

    public String getCaseNum() {
        return caseNum;
    }

    public void setCaseNum(String caseNum) {
        this.caseNum = caseNum;
    }

    /**
     * Unlike PremiumsBean, which keeps public liability insurance as a String, this returns a
     * SafePublicLiabilityModeBean object.
     */
    public SafePublicLiabilityModeBean getPublicLiabilityInsurance() {
        return publicLiabilityInsurance;
    }

    public void setPublicLiabilityInsurance(SafePublicLiabilityModeBean publicLiabilityInsurance) {
        this.publicLiabilityInsurance = publicLiabilityInsurance;
    }

    public List<SafePolicyHoldersModeBean> getPolicyHolders() {
        return policyHolders;
    }

    public void setPolicyHolders(List<SafePolicyHoldersModeBean> policyHolders) {
        this.policyHolders = policyHolders;
    }

    public String getFacId() {
        return facId;
    }

    public void setFacId(String facId) {
        this.facId = facId;
    }
}
