package com.talnorex.entity;

/**
 * One entry of the driver's work schedule between the start and end dates asked for.
 */
public class WorkEventBean {
    private String title;
    private String start;
    private String end;

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
