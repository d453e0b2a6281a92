// Stand-in for the AMap navigation SDK's view options: keeps the settings and point images set.
package com.amap.api.navi;

import android.graphics.Bitmap;

/**
 * Each setter only stores its value and no getter reads it back, so, unlike the SDK's options,
 * these settings change nothing on screen.
 */
public class AMapNaviViewOptions {

    private Bitmap startPointBitmap;
    private Bitmap endPointBitmap;
    private Bitmap wayPointBitmap;
    private boolean crossDisplayShow = true;
    private boolean settingMenuEnabled = true;
    private boolean cameraInfoUpdateEnabled;
    private boolean modeCrossDisplayShow = true;
    private boolean reCalculateRouteForYaw = true;
    private boolean monitorCameraEnabled;
    private int tilt;

    public void setStartPointBitmap(Bitmap bitmap) {
        this.startPointBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        this.endPointBitmap = bitmap;
    }

    public void setWayPointBitmap(Bitmap bitmap) {
        this.wayPointBitmap = bitmap;
    }

    public void setCrossDisplayShow(boolean show) {
        this.crossDisplayShow = show;
    }

    public void setSettingMenuEnabled(boolean enabled) {
        this.settingMenuEnabled = enabled;
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
        this.cameraInfoUpdateEnabled = enabled;
    }

    public void setModeCrossDisplayShow(boolean show) {
        this.modeCrossDisplayShow = show;
    }

    public void setReCalculateRouteForYaw(boolean enabled) {
        this.reCalculateRouteForYaw = enabled;
    }

    public void setMonitorCameraEnabled(boolean enabled) {
        this.monitorCameraEnabled = enabled;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }
}
