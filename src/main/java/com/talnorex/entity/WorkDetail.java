/*
 * Holds a summary of work statistics, all as strings. total_mileage and total_cost start at "0",
 * and the task counts and rates start at null.
 */
package com.talnorex.entity;

public class WorkDetail {
    /**
     * total_mileage : 总里程
     * receive_rate : 接单率
     * complete_rate : 完修率
     * assign_tasks : 派单总数
     * reject_tasks : 拒绝数量
     * complete_tasks : 完成数量
     * total_cost : 总收入
     */

    private String total_mileage ="0" ;
    /**
     * The counts and rates have no default, so their getters return null until set. Unlike the two
     * totals, any code that formats them must handle null.
     */
    private String assign_tasks;
    private String reject_tasks;
    private String complete_tasks;
    /**
     * Rates are stored as text and are not derived from the counts here. For example, setting
     * assign_tasks to "10" and complete_tasks to "8" leaves complete_rate unchanged.
     */
    private String receive_rate;
    private String complete_rate;
    private String total_cost ="0";

    public String getTotal_mileage() {
        return total_mileage;
    }

    /**
     * A setter can replace the "0" default with null, after which the getter returns null.
     */
    public void setTotal_mileage(String total_mileage) {
        this.total_mileage = total_mileage;
    }

    public String getAssign_tasks() {
        return assign_tasks;
    }

    public void setAssign_tasks(String assign_tasks) {
        this.assign_tasks = assign_tasks;
    }

    public String getReject_tasks() {
        return reject_tasks;
    }

    public void setReject_tasks(String reject_tasks) {
        this.reject_tasks = reject_tasks;
    }

    public String getComplete_tasks() {
        return complete_tasks;
    }

    public void setComplete_tasks(String complete_tasks) {
        this.complete_tasks = complete_tasks;
    }

    public String getReceive_rate() {
        return receive_rate;
    }

    public void setReceive_rate(String receive_rate) {
        this.receive_rate = receive_rate;
    }

    public String getComplete_rate() {
        return complete_rate;
    }

    public void setComplete_rate(String complete_rate) {
        this.complete_rate = complete_rate;
    }

    public String getTotal_cost() {
        return total_cost;
    }

    public void setTotal_cost(String total_cost) {
        this.total_cost = total_cost;
    }
}
