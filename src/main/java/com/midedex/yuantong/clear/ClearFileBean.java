package com.midedex.yuantong.clear;

/**
 * A file found by FileClearUtil, with the time it was last changed (epoch milliseconds and
 * "yyyy-MM-dd HH:mm:ss").
 */
public class ClearFileBean {
    private String filePath;
    private long fileCreateTime;
    private String fileCreateStrTime;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(long fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public void setFileCreateStrTime(String fileCreateStrTime) {
        this.fileCreateStrTime = fileCreateStrTime;
    }
}
