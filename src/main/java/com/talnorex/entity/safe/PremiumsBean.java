/*
 * Data holder that pairs a public liability insurance value, kept as a plain String, with a list
 * of policy holders. It has only getters and setters, with no validation or defaults.
 */
package com.talnorex.entity.safe;

import java.util.List;

public class PremiumsBean {
    private String publicLiabilityInsurance;

    private List<PolicyHoldersBean> policyHolders;

    public String getPublicLiabilityInsurance() {
        return publicLiabilityInsurance;
    }

    public void setPublicLiabilityInsurance(String publicLiabilityInsurance) {
        this.publicLiabilityInsurance = publicLiabilityInsurance;
    }

    public List<PolicyHoldersBean> getPolicyHolders() {
        return policyHolders;
    }

    public void setPolicyHolders(List<PolicyHoldersBean> policyHolders) {
        this.policyHolders = policyHolders;
    }
}
