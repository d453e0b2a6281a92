/*
 * Holds an app version and an update status as free-text strings that are set and read as given,
 * with no parsing or comparison.
 */
package com.talnorex.entity.set;

public class QueryAppVersionBean {
    private String appVersion;//版本号
    private String updateStatus;//请求更新状态

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }
}
