/*
 * Holds the entries of one public liability insurance as strings, each with a getter and setter,
 * and none of them is checked here.
 */
package com.talnorex.entity.safe;

/**
 * The public liability insurance of a case. numberType is "plate" or "frame" (IsCarNumberBean).
 */
public class SafePublicLiabilityModeBean {
    private String phone;
    /**
     * Both the plate and the frame number have a field; numberType tells which of the two names
     * the car, and the other may stay unset.
     */
    private String plateNumber;
    private String frameNumber;
    private String numberType;
    /**
     * The price is text, so a caller parses it before any arithmetic.
     */
    private String price;
    private String photoType;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getFrameNumber() {
        return frameNumber;
    }

    public void setFrameNumber(String frameNumber) {
        this.frameNumber = frameNumber;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }
}
