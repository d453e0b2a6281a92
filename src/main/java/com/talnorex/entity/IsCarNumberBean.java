package com.talnorex.entity;

/**
 * Whether the insured car is named by its plate ("plate") or by its frame number ("frame").
 */
public class IsCarNumberBean {
    private String type;
    private String name;

    public IsCarNumberBean(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
