/*
 * Holds the app's in-memory update state as boolean flags with plain getters and setters, plus an
 * ApkDownLoadServiceConfig that it creates and owns. ApkManager reaches it through
 * MainApplication.appUpdateConfig. It sets mustUpdate and hasNewVersion after a version check, and
 * hasNewApk when a download completes. Nothing here is saved to storage, so each new instance
 * starts from the field defaults; ApkManager writes the lasting copies to ApkPreference.
 */
package com.midedex.yuantong.update;

import com.midedex.yuantong.update.apk.ApkDownLoadServiceConfig;

public class AppUpdateConfig {

    private boolean refuseUpdate = false; //拒绝更新当前版本

    private boolean hasNewApk = false; //是否有新下载好的apk在本地

    private boolean hasNewVersion = false; //是否有最新的版本

    private boolean appCanBeInstalled = true; //app是否可以被安装

    private boolean mustUpdate = false;//是否必须更新

    private boolean updateUnWifi = false; //在非wifi的环境下时 是否要更新


    /**
     * Created with the config and never replaced, since there is no setter, so every
     * getApkDownLoadServiceConfig call returns the same object and all holders share its flags.
     */
    private ApkDownLoadServiceConfig apkDownLoadServiceConfig =new ApkDownLoadServiceConfig();



    public boolean isRefuseUpdate() {
        return refuseUpdate;
    }

    public void setRefuseUpdate(boolean refuseUpdate) {
        this.refuseUpdate = refuseUpdate;
    }

    public boolean hasNewApk() {
        return hasNewApk;
    }

    public void setHasNewApk(boolean hasNewApk) {
        this.hasNewApk = hasNewApk;
    }

    public boolean hasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public boolean isAppCanBeInstalled() {
        return appCanBeInstalled;
    }

    public void setAppCanBeInstalled(boolean appCanBeInstalled) {
        this.appCanBeInstalled = appCanBeInstalled;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public ApkDownLoadServiceConfig getApkDownLoadServiceConfig() {
        return apkDownLoadServiceConfig;
    }


    public boolean isUpdateUnWifi() {
        return updateUnWifi;
    }

    public void setUpdateUnWifi(boolean updateUnWifi) {
        this.updateUnWifi = updateUnWifi;
    }
}
