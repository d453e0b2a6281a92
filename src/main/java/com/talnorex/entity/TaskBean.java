/*
 * Holds one service task as a serializable set of fields for the order, the vehicle, the fault
 * place, the destination and an optional middle point, the charges and a few boolean flags,
 * together with a table of status codes. The status codes are the strings "0" to "8". They are
 * declared as constants and mapped in STATUS to Chinese display labels, which the static
 * initializer fills once when the class is loaded. No method computes or checks anything: each
 * getter returns its field as stored and each setter overwrites it. The format of every time,
 * coordinate and amount is therefore whatever the caller supplied.
 */
package com.talnorex.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields start as null until a setter runs, except pointCount, which starts at 0, and safeok,
 * safeArrival and isPhotoType, which start at false. Because the class is Serializable,
 * serializing an instance writes every field, including the two price lists and their elements.
 */
public class TaskBean implements Serializable {
    /**
     * The codes are strings, so compare them with equals or look them up in STATUS rather than
     * using ==. No code in this class uses their numeric order from "0" to "8".
     */
    public static final String STATUS_HASSENT = "0";
    public static final String STATUS_ACCEPT = "1";
    public static final String STATUS_LEAVEFOR = "2";
    public static final String STATUS_COMMUNICATEWITH = "3";
    public static final String STATUS_JOBING = "4";
    public static final String STATUS_COMPLETED = "5";
    public static final String STATUS_DENIED = "6";
    public static final String STATUS_STOPPED = "7";
    public static final String STATUS_CANCELED = "8";

    /**
     * One static map is shared by every TaskBean. A lookup for a code outside "0" to "8", or for
     * null, returns null, because HashMap gives null for any absent key. Any later put on the map
     * changes the label seen everywhere in the program.
     */
    public static Map<String, String> STATUS = new HashMap<>();

    static {
        // The keys are written as literals, not through the STATUS_* constants, so a constant
        // changed above must be changed here as well. For example, STATUS.get(STATUS_COMPLETED)
        // reads key "5" and returns the label meaning completed.
        STATUS.put("0", "已派遣");
        STATUS.put("1", "已接受");
        STATUS.put("2", "前往中");
        STATUS.put("3", "沟通中");
        STATUS.put("4", "作业中");
        STATUS.put("5", "已完成");
        STATUS.put("6", "已拒绝");
        STATUS.put("7", "已中止");
        STATUS.put("8", "已取消");

    }


    private String id;
    /**
     * This field, send_time, expect_complete_time and expectTime are all raw strings, so the
     * caller must parse them before sorting or comparing times.
     */
    private String requestTime;//下单时间
    private String serial_number; //编号
    private String source;
    private String source_number;
    private String car_owner_name;
    private String car_owner_phone;//车主电话
    private String plate_number;//车牌
    private String car_color;//车颜色
    private String frameNumber;//车架号

    private String serviceitem;//服务项目
    private String fault_address;//故障地点
    /**
     * The fault, destination, middle and current positions each keep longitude and latitude as two
     * separate strings. A point is usable only when both halves are set, and nothing here checks
     * that they are set or that they parse as numbers.
     */
    private String fault_lng;
    private String fault_lat;
    private String dest_address;//目的地地址
    private String dest_lng;//目的地经度
    private String dest_lat;//目的地纬度
    /**
     * 车况信息
     */
    private String driveMode;
    /**
     * Together with driveMode these fields form the vehicle condition group. assistWheelNums is
     * held as text, unlike pointCount, so it must be parsed before any arithmetic.
     */
    private String parkingMode;
    private String changeSpeedMode;
    private String assistCrane;
    private String assistWheelNums;

    /**
     * The formula is carried as text only: no method evaluates it, and neither total below is
     * recalculated from it.
     */
    private String valuationFormula;//计费公式
    /**
     * The online and cash totals are stored apart from priceCreditList and priceCashList. Setting
     * a list does not update its total, so whoever fills one must keep the other in step.
     */
    private String serviceFeesCredit;//服务费合计（在线）
    private String serviceFeesCash;//服务费合计（现金）

    private String remark;//备注
    private String current_state;//故障
    private String expect_complete_time;//预期完成时间
    private String plan_mileage;//计划里程
    private String des_linkman;//目的地联系人
    private String des_phone;//目的地联系人电话
    private String customeRemark;//客户备注
    private String sourceCustome;//来源客户
    private String sourceCustomeRemark;//来源客户备注
    private String priorityLevel;//优先等级
    private String send_time;//派遣时间
    private String taskNumber;//任务条数
    /**
     * This is the only int field. It defaults to 0, so a count that was never set cannot be told
     * apart from a real zero.
     */
    private int pointCount;//点数

    private String currLongitude;//当前经度
    private String currLatitude;//当前纬度

    /**
     * Both price lists are held by reference: the setters keep the list passed in and the getters
     * return that same list, so later changes the caller makes to it show in this bean. Each list
     * stays null until set, so check for null before iterating.
     */
    private List<ServiceProjectBean> priceCreditList;
    private List<ServiceProjectBean> priceCashList;

    private String expectTime;//预计到达时间
    /**
     * The expected times and mileages are stored as given; nothing here derives them from the
     * coordinates above.
     */
    private String expectFirsthalfMileage;//预计到达里程
    private String expectDesTime;//预计到达过程时间
    private String expectDesFristhalfMileage;//预计到达里程过程

    /**
     * This field is separate from carTypeCn. Each has its own setter, and setting one never fills
     * the other.
     */
    private String cartype;//车类型

    /**
     * 是否定价
     */
    private String isFixedPrice;

    /**
     * 品牌
     */
    private String carBrand;
    /**
     * 车系
     */
    private String carSeries;

    /**
     * 车型
     */
    private String carModel;

    /**
     * 车型
     */
    private String carTypeCn;


    /**
     * These are plain flags that default to false. No method sets either one from the other or
     * from the task status.
     */
    private boolean safeok;
    private boolean safeArrival;

    /**
     * The middle point has its own address and coordinates, which stay null when never set. Their
     * getters do not fall back to the fault or destination values.
     */
    private String middle_lng;
    private String middle_lat;
    private String middle_address;

    private boolean isPhotoType;

    private String customerId;

    public String getCustomeRemark() {
        return customeRemark;
    }

    public void setCustomeRemark(String customeRemark) {
        this.customeRemark = customeRemark;
    }

    public String getSourceCustome() {
        return sourceCustome;
    }

    public void setSourceCustome(String sourceCustome) {
        this.sourceCustome = sourceCustome;
    }

    public String getSourceCustomeRemark() {
        return sourceCustomeRemark;
    }

    public void setSourceCustomeRemark(String sourceCustomeRemark) {
        this.sourceCustomeRemark = sourceCustomeRemark;
    }

    public String getDes_linkman() {
        return des_linkman;
    }

    public void setDes_linkman(String des_linkman) {
        this.des_linkman = des_linkman;
    }

    public String getDes_phone() {
        return des_phone;
    }

    public void setDes_phone(String des_phone) {
        this.des_phone = des_phone;
    }

    public String getCurrLatitude() {
        return currLatitude;
    }

    public void setCurrLatitude(String currLatitude) {
        this.currLatitude = currLatitude;
    }

    public String getCurrLongitude() {
        return currLongitude;
    }

    public void setCurrLongitude(String currLongitude) {
        this.currLongitude = currLongitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource_number() {
        return source_number;
    }

    public void setSource_number(String source_number) {
        this.source_number = source_number;
    }

    public String getCar_owner_name() {
        return car_owner_name;
    }

    public void setCar_owner_name(String car_owner_name) {
        this.car_owner_name = car_owner_name;
    }

    public String getCar_owner_phone() {
        return car_owner_phone;
    }

    public void setCar_owner_phone(String car_owner_phone) {
        this.car_owner_phone = car_owner_phone;
    }

    public String getPlate_number() {
        return plate_number;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    public String getCar_color() {
        return car_color;
    }

    public void setCar_color(String car_color) {
        this.car_color = car_color;
    }

    public String getServiceitem() {
        return serviceitem;
    }

    public void setServiceitem(String serviceitem) {
        this.serviceitem = serviceitem;
    }

    public String getFault_address() {
        return fault_address;
    }

    public void setFault_address(String fault_address) {
        this.fault_address = fault_address;
    }

    public String getFault_lng() {
        return fault_lng;
    }

    public void setFault_lng(String fault_lng) {
        this.fault_lng = fault_lng;
    }

    public String getFault_lat() {
        return fault_lat;
    }

    public void setFault_lat(String fault_lat) {
        this.fault_lat = fault_lat;
    }

    public String getDest_address() {
        return dest_address;
    }

    public void setDest_address(String dest_address) {
        this.dest_address = dest_address;
    }

    public String getDest_lng() {
        return dest_lng;
    }

    public void setDest_lng(String dest_lng) {
        this.dest_lng = dest_lng;
    }

    public String getDest_lat() {
        return dest_lat;
    }

    public void setDest_lat(String dest_lat) {
        this.dest_lat = dest_lat;
    }

    public String getDriveMode() {
        return driveMode;
    }

    public void setDriveMode(String driveMode) {
        this.driveMode = driveMode;
    }

    public String getParkingMode() {
        return parkingMode;
    }

    public void setParkingMode(String parkingMode) {
        this.parkingMode = parkingMode;
    }

    public String getChangeSpeedMode() {
        return changeSpeedMode;
    }

    public void setChangeSpeedMode(String changeSpeedMode) {
        this.changeSpeedMode = changeSpeedMode;
    }

    public String getAssistCrane() {
        return assistCrane;
    }

    public void setAssistCrane(String assistCrane) {
        this.assistCrane = assistCrane;
    }

    public String getValuationFormula() {
        return valuationFormula;
    }

    public void setValuationFormula(String valuationFormula) {
        this.valuationFormula = valuationFormula;
    }

    public String getServiceFeesCredit() {
        return serviceFeesCredit;
    }

    public void setServiceFeesCredit(String serviceFeesCredit) {
        this.serviceFeesCredit = serviceFeesCredit;
    }

    public String getServiceFeesCash() {
        return serviceFeesCash;
    }

    public void setServiceFeesCash(String serviceFeesCash) {
        this.serviceFeesCash = serviceFeesCash;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCurrent_state() {
        return current_state;
    }

    public void setCurrent_state(String current_state) {
        this.current_state = current_state;
    }

    public String getExpect_complete_time() {
        return expect_complete_time;
    }

    public void setExpect_complete_time(String expect_complete_time) {
        this.expect_complete_time = expect_complete_time;
    }

    public String getPlan_mileage() {
        return plan_mileage;
    }

    public void setPlan_mileage(String plan_mileage) {
        this.plan_mileage = plan_mileage;
    }

    public String getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(String priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public List<ServiceProjectBean> getPriceCashList() {
        return priceCashList;
    }

    public void setPriceCashList(List<ServiceProjectBean> priceCashList) {
        this.priceCashList = priceCashList;
    }

    public List<ServiceProjectBean> getPriceCreditList() {
        return priceCreditList;
    }

    public void setPriceCreditList(List<ServiceProjectBean> priceCreditList) {
        this.priceCreditList = priceCreditList;
    }

    public String getExpectTime() {
        return expectTime;
    }

    public void setExpectTime(String expectTime) {
        this.expectTime = expectTime;
    }

    public String getExpectFirsthalfMileage() {
        return expectFirsthalfMileage;
    }

    public void setExpectFirsthalfMileage(String expectFirsthalfMileage) {
        this.expectFirsthalfMileage = expectFirsthalfMileage;
    }

    public String getExpectDesTime() {
        return expectDesTime;
    }

    public void setExpectDesTime(String expectDesTime) {
        this.expectDesTime = expectDesTime;
    }

    public String getExpectDesFristhalfMileage() {
        return expectDesFristhalfMileage;
    }

    public void setExpectDesFristhalfMileage(String expectDesFristhalfMileage) {
        this.expectDesFristhalfMileage = expectDesFristhalfMileage;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarSeries() {
        return carSeries;
    }

    public void setCarSeries(String carSeries) {
        this.carSeries = carSeries;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getAssistWheelNums() {
        return assistWheelNums;
    }

    public void setAssistWheelNums(String assistWheelNums) {
        this.assistWheelNums = assistWheelNums;
    }

    public String getTaskNumber() {
        return taskNumber;
    }

    public void setTaskNumber(String taskNumber) {
        this.taskNumber = taskNumber;
    }

    public int getPointCount() {
        return pointCount;
    }

    public String getFrameNumber() {
        return frameNumber;
    }

    public void setFrameNumber(String frameNumber) {
        this.frameNumber = frameNumber;
    }

    /**
     * Accepts any int, including negatives; no range check is made.
     */
    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public boolean isSafeok() {
        return safeok;
    }

    public void setSafeok(boolean safeok) {
        this.safeok = safeok;
    }

    public boolean isSafeArrival() {
        return safeArrival;
    }

    public void setSafeArrival(boolean safeArrival) {
        this.safeArrival = safeArrival;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    /**
     * Returns a string, not a boolean, so whoever sets it decides which text means a fixed price.
     * Nothing here interprets it.
     */
    public String getIsFixedPrice() {
        return isFixedPrice;
    }

    public void setIsFixedPrice(String isFixedPrice) {
        this.isFixedPrice = isFixedPrice;
    }

    public String getCarTypeCn() {
        return carTypeCn;
    }

    public void setCarTypeCn(String carTypeCn) {
        this.carTypeCn = carTypeCn;
    }

    public String getMiddle_address() {
        return middle_address;
    }

    public void setMiddle_address(String middle_address) {
        this.middle_address = middle_address;
    }

    public String getMiddle_lng() {
        return middle_lng;
    }

    public void setMiddle_lng(String middle_lng) {
        this.middle_lng = middle_lng;
    }

    public String getMiddle_lat() {
        return middle_lat;
    }

    public void setMiddle_lat(String middle_lat) {
        this.middle_lat = middle_lat;
    }

    /**
     * The field is named isPhotoType, but the accessors are isPhotoType and setPhotoType, so under
     * JavaBeans naming the property is photoType. A tool that reads fields sees isPhotoType
     * instead.
     */
    public boolean isPhotoType() {
        return isPhotoType;
    }

    public void setPhotoType(boolean photoType) {
        isPhotoType = photoType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
