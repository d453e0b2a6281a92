package com.talnorex.entity;

import java.util.List;

/**
 * The driver's current tasks and how many of them are new.
 */
public class CurrTaskBean {
    private List<TaskBean> list;
    private int newTask_count;

    public List<TaskBean> getList() {
        return list;
    }

    public int getNewTask_count() {
        return newTask_count;
    }
}
