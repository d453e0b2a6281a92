/*
 * Tracks the phases of an APK download and install as six boolean flags, all false at start, with
 * a getter and setter for each. ApkManager sets cancelBackLoad to true when a download begins and
 * back to false when it finishes or is cancelled. It also sets newAkpHasLoaded on completion, and
 * startToInstallApk and hasSendInstallBroad once the installer is launched. ApkUtils.installApk
 * sets startToInstallApk as well.
 */
package com.midedex.yuantong.update.apk;

public class ApkDownLoadServiceConfig {
    /**
     * Set true by ApkManager.downloadApk before its download thread starts, and reset to false
     * when that download completes or the user cancels it.
     */
    private boolean cancelBackLoad =false;
    private boolean isLoadingNewApk  = false;
    private boolean newAkpHasLoaded =false;
    private boolean hasSendInstallBroad=false; //判断 是否已经由下载状态变为安装状态
    private boolean startToInstallApk = false; //是否已经开始安装apk
    private boolean cancelToInstallApk = false; //是否取消当前 apk的安装


    public boolean isCancelBackLoad() {
        return cancelBackLoad;
    }

    public void setCancelBackLoad(boolean cancelBackLoad) {
        this.cancelBackLoad = cancelBackLoad;
    }

    public boolean isLoadingNewApk() {
        return isLoadingNewApk;
    }

    public void setLoadingNewApk(boolean loadingNewApk) {
        isLoadingNewApk = loadingNewApk;
    }

    public boolean isNewAkpHasLoaded() {
        return newAkpHasLoaded;
    }

    public void setNewAkpHasLoaded(boolean newAkpHasLoaded) {
        this.newAkpHasLoaded = newAkpHasLoaded;
    }

    public boolean isHasSendInstallBroad() {
        return hasSendInstallBroad;
    }

    public void setHasSendInstallBroad(boolean hasSendInstallBroad) {
        this.hasSendInstallBroad = hasSendInstallBroad;
    }

    public boolean isStartToInstallApk() {
        return startToInstallApk;
    }

    public void setStartToInstallApk(boolean startToInstallApk) {
        this.startToInstallApk = startToInstallApk;
    }

    public boolean isCancelToInstallApk() {
        return cancelToInstallApk;
    }

    public void setCancelToInstallApk(boolean cancelToInstallApk) {
        this.cancelToInstallApk = cancelToInstallApk;
    }
}
