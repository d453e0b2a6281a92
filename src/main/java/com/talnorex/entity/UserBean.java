/*
 * Holds a user record as a serializable set of fields: login and real names, job number, phone,
 * vehicle and plate, session and token strings, app and binding status. It also holds two lists
 * and a nested IPPortBean. Every getter returns its field as stored and every setter replaces it.
 * Nothing is validated or derived, and the one boolean, cansafe, defaults to false.
 */
package com.talnorex.entity;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable{

    private String user_id;
    private String loginname;
    private String true_name;
    private String job_number;
    private String phone;
    private String car_id;
    private String plate_number;
    /**
     * The session and token strings are ordinary fields, so they are written out with the rest of
     * the object whenever it is serialized.
     */
    private String sessionid;

    /**
     * The field is named objection, while its setter parameter is objections; both refer to the
     * same stored list. The list is kept by reference and is null until set.
     */
    private List<ObjectionBean> objection;
    private List<CarNumberBean> carList;

    /**
     * This nested bean is held by reference. Serializing a UserBean also serializes it, along with
     * the objection list and carList.
     */
    private IPPortBean ipPortBean;
    private String card_no;
    private String photo_url;
    private String facid;
    private String tokenCode;
    private String appVersion;
    private String updateStatus;
    private String bind_status;
    /**
     * cansafe is a boolean that defaults to false, while cancredit is a string. The first is
     * tested directly; the second must be tested by comparing its text.
     */
    private boolean cansafe;
    private String cancredit;//是否支持线上支付

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getJob_number() {
        return job_number;
    }

    public void setJob_number(String job_number) {
        this.job_number = job_number;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getPlate_number() {
        return plate_number;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public List<ObjectionBean> getObjection() {
        return objection;
    }

    public void setObjection(List<ObjectionBean> objections) {
        this.objection = objections;
    }

    public List<CarNumberBean> getCarList() {
        return carList;
    }

    public void setCarList(List<CarNumberBean> carList) {
        this.carList = carList;
    }

    public IPPortBean getIpPortBean() {
        return ipPortBean;
    }

    public void setIpPortBean(IPPortBean ipPortBean) {
        this.ipPortBean = ipPortBean;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getFacid() {
        return facid;
    }

    public void setFacid(String facid) {
        this.facid = facid;
    }

    public String getTokenCode() {
        return tokenCode;
    }

    public void setTokenCode(String tokenCode) {
        this.tokenCode = tokenCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getBind_status() {
        return bind_status;
    }

    public void setBind_status(String bind_status) {
        this.bind_status = bind_status;
    }

    public boolean isCansafe() {
        return cansafe;
    }

    public void setCansafe(boolean cansafe) {
        this.cansafe = cansafe;
    }

    public String getCancredit() {
        return cancredit;
    }

    public void setCancredit(String cancredit) {
        this.cancredit = cancredit;
    }
}
