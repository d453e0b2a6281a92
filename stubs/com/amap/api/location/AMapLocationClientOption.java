// Stand-in for the AMap location SDK's client options: keeps what is set; the client honours the interval and the once-only flag.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean killProcess;
    private boolean onceLocation;
    private boolean wifiActiveScan;
    private boolean mockEnable = true;
    /** Milliseconds between fixes. */
    private long interval = 2000;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * This is only stored here: the client always asks the geocoder, while AMap's SDK returns no
     * address when this is false.
     */
    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setKillProcess(boolean killProcess) {
        this.killProcess = killProcess;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }
}
