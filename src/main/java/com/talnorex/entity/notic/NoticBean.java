/*
 * Carries one notice as three strings, its name, content and time, each set and read through its
 * own accessor; being Serializable, the whole object can be put into an Intent.
 */
package com.talnorex.entity.notic;

import java.io.Serializable;

/**
 * A public notice. Passed between screens as an intent extra.
 */
public class NoticBean implements Serializable {
    private String apiName;
    private String apiContent;
    private String apiTime;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getApiContent() {
        return apiContent;
    }

    public void setApiContent(String apiContent) {
        this.apiContent = apiContent;
    }

    public String getApiTime() {
        return apiTime;
    }

    public void setApiTime(String apiTime) {
        this.apiTime = apiTime;
    }
}
