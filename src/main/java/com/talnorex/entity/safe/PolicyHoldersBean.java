package com.talnorex.entity.safe;

/**
 * A policy holder and the premium of the policy.
 */
public class PolicyHoldersBean {
    private String name;
    private String premium;

    public String getName() {
        return name;
    }

    public String getPremium() {
        return premium;
    }
}
