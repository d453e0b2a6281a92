/*
 * Holds four upload-in-progress flags, for GPS tracks, photos, recordings and safety photos, plus
 * one path model, each with its own getter and setter. A new instance starts with every flag false
 * and the path model null, until a setter changes them.
 */
package com.talnorex.api.entity;

/**
 *
 * 拖挂车数据包，管理GPS、照片、录像、安全照片的上传状态及路径
 */
public class AppDataPackage {
    private boolean upLoadGPSing;// GPS轨迹是否正在上传
    private boolean upLoadPhotoing;// 图片是否正在上传
    private boolean upLoadRecording; // 录像是否正在上传
    private boolean upLoadSafePotoing;  // 安全照片是否正在上传
    private PathModel pathModel;    // 路径信息

    public boolean isUpLoadRecording() {
        return upLoadRecording;
    }

    public void setUpLoadRecording(boolean upLoadRecording) {
        this.upLoadRecording = upLoadRecording;
    }

    /**
     * The path, GPS and photo accessors lock on this instance, so a value one thread sets through
     * them is seen by another thread that reads through them.
     */
    public synchronized PathModel getPathModel() {
        return pathModel;
    }

    public synchronized void setPathModel(PathModel pathModel) {
        this.pathModel = pathModel;
    }

    public synchronized boolean isUpLoadPhotoing() {
        return upLoadPhotoing;
    }

    public synchronized void setUpLoadPhotoing(boolean upLoadPhotoing) {

        this.upLoadPhotoing = upLoadPhotoing;
    }

    public synchronized boolean isUpLoadGPSing() {
        return upLoadGPSing;
    }

    public synchronized void setUpLoadGPSing(boolean upLoadGPSing) {

        this.upLoadGPSing = upLoadGPSing;
    }

    public boolean isUpLoadSafePotoing() {
        return upLoadSafePotoing;
    }

    public void setUpLoadSafePotoing(boolean upLoadSafePotoing) {
        this.upLoadSafePotoing = upLoadSafePotoing;
    }
}
