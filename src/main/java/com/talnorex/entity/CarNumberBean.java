/*
 * Holds a car's id and number plus a selected flag; it is Serializable so it can be passed in an
 * Intent or Bundle.
 */
package com.talnorex.entity;

import java.io.Serializable;

/**
 * One car the driver may drive (UserBean.carList).
 */
public class CarNumberBean implements Serializable {
    private String carId;
    private String carNo;
    /**
     * The only field with a setter; false until set.
     */
    private boolean selected;

    public String getCarId() {
        return carId;
    }

    public String getCarNo() {
        return carNo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
