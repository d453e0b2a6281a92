/*
 * Tracks the task number currently being worked on and whether a photo capture or a recording is
 * in progress for it. Both flags start false.
 */
package com.talnorex.entity;

public class CurrentTaskingBean {
    private String curTaskNumber;
    /**
     * The getter and setter drop the is prefix, named isTakingPhoto() and setTakingPhoto(), which
     * is the bean form JavaBean tools expect for a boolean.
     */
    private boolean isTakingPhoto;
    private boolean isRecording;

    public String getCurTaskNumber() {
        return curTaskNumber;
    }

    public void setCurTaskNumber(String curTaskNumber) {
        this.curTaskNumber = curTaskNumber;
    }

    public boolean isTakingPhoto() {
        return isTakingPhoto;
    }

    public void setTakingPhoto(boolean takingPhoto) {
        isTakingPhoto = takingPhoto;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }
}
