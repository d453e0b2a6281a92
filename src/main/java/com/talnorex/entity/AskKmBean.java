/*
 * Holds mileage figures for a task, kept as strings exactly as received: outbound, work and return
 * kilometres, each paired with its percentage field. No value is parsed or checked, and any field
 * stays null until it is set.
 */
package com.talnorex.entity;

public class AskKmBean {
    /**
     * 回程公里数
     */
    private String backkm;
    /**
     * 去程实际公里数
     */
    private String gokm;
    /**
     * 去程里程百分比
     */
    private String goMileagePct;
    /**
     * 工作公里数
     */
    private String workkm;
    /**
     * 工作公里数所占比例
     */
    private String workMileagePct;

    /**
     * 回程里程百分比, the percentage that goes with backkm, in the same way goMileagePct goes with gokm.
     */
    private String backMileagePct;

    public String getBackkm() {
        return backkm;
    }

    public void setBackkm(String backkm) {
        this.backkm = backkm;
    }

    public String getGoMileagePct() {
        return goMileagePct;
    }

    public void setGoMileagePct(String goMileagePct) {
        this.goMileagePct = goMileagePct;
    }

    public String getWorkMileagePct() {
        return workMileagePct;
    }

    public void setWorkMileagePct(String workMileagePct) {
        this.workMileagePct = workMileagePct;
    }

    public String getGokm() {
        return gokm;
    }

    public void setGokm(String gokm) {
        this.gokm = gokm;
    }

    public String getWorkkm() {
        return workkm;
    }

    public void setWorkkm(String workkm) {
        this.workkm = workkm;
    }

    public String getBackMileagePct() {
        return backMileagePct;
    }

    public void setBackMileagePct(String backMileagePct) {
        this.backMileagePct = backMileagePct;
    }
}
