/*
 * One stored GPS point, mapped by ORMLite to the table path_model with each field in a column of
 * the given name. Some fields have getters only, so they take values by reflection, as when
 * ORMLite reads a row back.
 */
package com.talnorex.api.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One GPS fix of the driver, kept in the database (PathModelDao) and sent to the push server
 * as JSON (field names as keys). datetime is in epoch milliseconds.
 */
@DatabaseTable(tableName = "path_model")
public class PathModel {
    /**
     * Assigned by the database on insert; it stays 0 on an unsaved object and has no setter.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @DatabaseField(columnName = "device_id")
    private String device_id;

    @DatabaseField(columnName = "user_id")
    private String user_id;

    /**
     * The Double position fields are boxed, so an unset one is null and stored as a null column
     * rather than 0.
     */
    @DatabaseField(columnName = "radius")
    private Double radius;

    @DatabaseField(columnName = "latitude")
    private Double latitude;

    @DatabaseField(columnName = "longitude")
    private Double longitude;

    @DatabaseField(columnName = "altitude")
    private Double altitude;

    @DatabaseField(columnName = "city")
    private String city;

    @DatabaseField(columnName = "address")
    private String address;

    @DatabaseField(columnName = "task_id")
    private String task_id;

    @DatabaseField(columnName = "car_id")
    private String car_id;

    /**
     * The column and field names keep this spelling; renaming it here alone would no longer match
     * columns already created.
     */
    @DatabaseField(columnName = "task_stauts")
    private String task_stauts;

    /**
     * A primitive long, so an unset time is 0 rather than null.
     */
    @DatabaseField(columnName = "datetime")
    private long datetime;

    public int getId() {
        return id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Double getRadius() {
        return radius;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getTask_stauts() {
        return task_stauts;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
