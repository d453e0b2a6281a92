package com.talnorex.entity.taskmap;

/**
 * A point of a task on the map. A latitude and longitude of -1 mean the point is not
 * known yet and its address is still being looked up; potionItem says which point it is.
 */
public class TaskInfoMapPostionBean {
    private String address;
    private double latitude;
    private double longitude;
    private int potionItem;

    public TaskInfoMapPostionBean(String address, double latitude, double longitude, int potionItem) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.potionItem = potionItem;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getPotionItem() {
        return potionItem;
    }
}
